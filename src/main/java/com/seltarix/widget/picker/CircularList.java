/*
 * Holds a list as a ring of doubly linked nodes so values any number of steps before or after a
 * movable current node can be read without index wraparound. of builds the ring plus an
 * index-ordered node list; setCurrentIndex moves current by position, while getCurrentIndex and
 * indexOf search the copied values.
 */
package com.seltarix.widget.picker;

import java.util.ArrayList;
import java.util.List;

public class CircularList<T> {
    Node<T> tail;
    Node<T> head;
    Node<T> current;

    int size;
    List<Node<T>> nodes = new ArrayList<>();
    List<T> items = new ArrayList<>();

    /**
     * Walks times + 1 links, so getPrevious(0) is the value just before current; with current at
     * index 0 of three items it returns index 2.
     */
    public T getPrevious(int times) {
        Node<T> node = current;
        for (int i = 0; i <= times; i++) {
            node = node.prev;
        }
        return node.value;
    }

    public T getNext(int times) {
        Node<T> node = current;
        for (int i = 0; i <= times; i++) {
            node = node.next;
        }
        return node.value;
    }

    /**
     * Returns true only when the node changes; an idx outside 0..size-1 throws from List.get.
     */
    public boolean setCurrentIndex(int idx) {
        boolean changed = current != nodes.get(idx);
        current = nodes.get(idx);
        return changed;
    }

    public T getCurrent() {
        return current.value;
    }

    /**
     * Searches by value, so with duplicate values the first equal position is returned.
     */
    public int getCurrentIndex() {
        if(current != null && items.contains(current.value))
            return items.indexOf(current.value);
        else
            return -1;
    }

    public int getSize() {
        return size;
    }

    public int indexOf(T t) {
        return items.indexOf(t);
    }

    /**
     * An empty list gives size 0 and null current, head and tail; otherwise current starts at the
     * first item.
     */
    public static <T> CircularList<T> of(List<T> list) {
        if (list == null)
            return null;

        CircularList<T> dualList = new CircularList<>();
        dualList.size = list.size();
        dualList.items.addAll(list);

        Node<T> left = null;
        Node<T> right = null;

        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            Node<T> node = new Node<>(item);
            dualList.nodes.add(node);
            if (i == 0) {
                dualList.current = node;
                dualList.tail = node;
                dualList.head = node;

                node.prev = node;
                node.next = node;
                right = node;
            } else {
                left = right;
                right = node;
                left.next = right;
                right.prev = left;

                right.next = dualList.head;
                dualList.head.prev = right;

                dualList.tail = right;
            }
        }

        return dualList;
    }

    /**
     * Node of the circular doubly linked list.
     */
    static class Node<T> {
        T value;
        Node<T> prev, next;

        Node(T value) {
            this.value = value;
        }
    }

}

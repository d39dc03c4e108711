package com.qihoo.mm.camera.process;

import com.qihoo360.mobilesafe.service.ProcessInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Measures the CPU time of processes from /proc/<pid>/stat and each package's share of the total
 * across all measured packages.
 */
public class ProcessCpuUsage {
    private static final String TAG = ProcessCpuUsage.class.getSimpleName();

    public static class ProcessEntry {
        String packageName;
        int pids[];

        public ProcessEntry(String packageName, int pids[]){
            this.packageName = packageName;
            this.pids = pids;
        }
    }

    /**
     * usage holds summed jiffies. percent is filled in only by measureUsage, as a share of that
     * run's total.
     */
    public static class ProcessUsage {
        String packageName;
        float usage;
        int percent;

        public ProcessUsage(String packageName, float usage) {
            this.packageName = packageName;
            this.usage = usage;
        }
    }




    /**耗时处理*/
    public static Map<String, ProcessUsage> computeUsage(List<ProcessInfo> list) {
        // A null or empty input yields an empty map.
        if (list == null || list.isEmpty()) {
            return collectUsage(Collections.<ProcessEntry>emptyList());
        }

        List<ProcessEntry> entries = new ArrayList<>();
        for (ProcessInfo item : list) {
            if (item == null) {
                continue;
            }

            // Entries with the same package name overwrite each other in the result map, so only
            // one of them survives.
            entries.add(new ProcessEntry(item.packageName, item.pids));
            if (!item.isRecommentToKill() ) {
                continue;
            }
        }
        return collectUsage(entries);
    }

    private static Map<String, ProcessUsage> collectUsage(List<ProcessEntry> entries) {
        return measureUsage(entries);
    }

    private static Map<String, ProcessUsage> measureUsage(List<ProcessEntry> entries) {
        // The map is synchronized because pool threads write to it concurrently.
        final Map<String, ProcessUsage> usages = Collections.synchronizedMap(new HashMap<String, ProcessUsage>());
        try {
            if (entries == null || entries.isEmpty()) {
                return usages;
            }

            final int count = entries.size();
            // startLatch holds every worker until all tasks are submitted. finishLatch counts one
            // per entry and is counted down in finally, so it reaches zero even when a read
            // throws.
            final CountDownLatch startLatch = new CountDownLatch(1);
            final CountDownLatch finishLatch = new CountDownLatch(count);

            // At most five packages are read in parallel.
            ExecutorService executor = Executors.newFixedThreadPool(5);

            for (final ProcessEntry entry : entries) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startLatch.await();

                            float usage = sumJiffies(entry.pids);
                            ProcessUsage processUsage = new ProcessUsage(entry.packageName, usage);
                            usages.put(processUsage.packageName, processUsage);

                        } catch (Exception e) {
                        } finally {
                            finishLatch.countDown();
                        }
                    }
                });
            }

            startLatch.countDown(); // notify goon
            try {
                // Blocks the caller until every entry is done. An interrupt ends the wait early,
                // restores the interrupt status and returns an empty map.
                finishLatch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                executor.shutdownNow();
                return new HashMap<String, ProcessUsage>();
            }

            executor.shutdown();

            // 重新计算占比
            float total = 0;
            // The total is summed only after the workers finish, so percentages refer to a
            // complete set.
            for (Map.Entry<String, ProcessUsage> entry : usages.entrySet()) {
                total += entry.getValue().usage;
            }
            for (Map.Entry<String, ProcessUsage> entry : usages.entrySet()) {
                ProcessUsage item = entry.getValue();
                // For usages 30 and 90, the total is 120 and the percents are 25 and 75.
                // Truncation can leave the sum below 100. A zero total gives NaN, which casts to
                // 0.
                item.percent = (int) (100 * (item.usage / total));
            }
        } catch (Exception e) {
        }

        return usages;
    }

    /**
     * Adds jiffies over all pids of one package. An unreadable pid contributes 0. Float sums above
     * 16777216 lose integer precision.
     */
    public static float sumJiffies(int[] pids) {
        float sum = 0;
        for (int i = 0; i < pids.length; ++i) {
            long value = readJiffies(pids[i]);

            sum += (float) value;
        }
        return sum;
    }

    /**
     * utime + stime + cutime + cstime
     * cat /proc/pid/stat
     * 	Status information about the process. This is used by ps(1).
     * It is defined in /usr/src/linux/fs/proc/array.c.
     *
     *
     *（1）pid    进程号。
     *（2）comm  application name
     * （3）state  R是running ，S是sleeping，D是disk sleep，T是traced or stopped，Z是zombie。
     * （4）ppid  父进程ID。
     * （5）pgrp  进程组ID。
     *(6)   session  进程会话ID。
     *（7）tty  进程所在的控制终端，如果不需要控制终端，这里就是0.
     *（8）tpgid  进程组的控制终端的ID，如果不需要控制终端，则这里就是0。
     *（9）flags  进程标志属性。
     *（10）minflt  进程次缺页。
     *（11）cminflt  进程子进程次缺页数。
     *（12）majflt  进程主缺页。
     *（13）cmajflt  进程子进程主缺页数。
     * （14）utime   该任务在用户态运行的时间，单位：jiffies
     * （15）stime   该任务在核心态运行的时间，单位：jiffies
     *（16）cutime  所有已死线程在用户态运行(utime)的时间总和。
     *（17）cstime  所有已死线程在核心态运行(stime)的时间总和。
     *（18）priority  进程动态优先级。
     *（19）nice  进程优先级值。
     *（20）num_threads  该进程所在的线程组里线程的个数。
     *（21）itrealvalue  由于计时间隔导致的下一个 SIGALRM 发送进程的时延，以 jiffy 为单位。
     *（22）satrttime  自系统启动后的进程开始时间，以 jiffy 为单位。
     *（23）vsize  进程的虚拟内存大小，单位：字节。
     *（24）rss  该进程占用的物理内存的大小，单位：页。
     *（25）rlim  该进程能拥有的最大内存大小，单位：字节。
     *（26）startcode  该进程在内存中的代码段起始地址。
     *（27）endcode  该进程在内存中的代码段终止地址。
     *（28）startstack  该进程在内存中的栈底初始地址。
     *（29）kstkesp  该进程栈底当前地址（读取自 esp 寄存器）。
     *（30）kstkeip  该进程代码段即将执行指令的地址（读取自 eip 寄存器）。
     *（31）signal  待处理信号的位图。
     *（32）blocked  阻塞信号的位图。
     *（33）sigignore  忽略的信号的位图。
     *（34）sigcache  被俘获的信号的位图。
     *（35）wchan  如果该进程是睡眠状态，该值给出调度的调用点。
     *（36）nswap  被swap的页数。
     *（37）cnswap  所有子进程被swap的页数的和。
     *（38）exit_signal  该进程结束时，向父进程所发送的信号。
     *（39）processor  该进程在哪个 CPU 上执行。
     *（40）rt_priority  实时进程的相对优先级别。
     *（41）policy  进程的调度策略，非实时进程：0；实时进程：1。
     *（42）delayacct_blkio_ticks  等待同步块 I/O 唤醒所延误的时间总数，单位：jiffy。
     *（43）guest_time  运行虚拟进程的时间，单位：jiffies。
     *（44）cguest_time  该进程的子进程等待虚拟进程的时间，单位：jiffies
     */

    public static long readJiffies(int pid) {
        // Returns utime + stime + cutime + cstime, which are fields 14 to 17 and so indices 13 to
        // 16 after the split. Those indices hold only when the process name in field 2 has no
        // space.
        String[] ret = null;
        try {
            // An IOException, for example when the process has already exited, leaves ret null,
            // and the method returns 0.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            try {
                String line = reader.readLine();
                ret = line.split(" ");
            } finally {
                reader.close();
            }
        } catch (IOException e) {
        }

        if (ret != null) {
            return Long.parseLong(ret[13]) + Long.parseLong(ret[14]) + Long.parseLong(ret[15]) + Long.parseLong(ret[16]);
        }
        return 0;
    }
}

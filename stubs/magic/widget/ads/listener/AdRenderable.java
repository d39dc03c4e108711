// Stand-in for the in-house ad widget library: only the members this app calls.
package magic.widget.ads.listener;

public interface AdRenderable extends magic.widget.ads.render.AdRenderable {
}

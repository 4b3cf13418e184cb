// Stand-in for the chat SDK's ILinkClickListener: told when a link in a text is tapped.
package io.rong.imkit.widget;

public interface ILinkClickListener {
    boolean onLinkClick(String link);
}

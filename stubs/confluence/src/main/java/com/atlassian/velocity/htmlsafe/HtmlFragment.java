// Stands in for the host's velocity.htmlsafe.HtmlFragment: only the members the plug-in calls.
package com.atlassian.velocity.htmlsafe;

/** Markup that a template writes as it is. */
public class HtmlFragment {
    private final Object fragment;

    public HtmlFragment(Object fragment) {
        this.fragment = fragment;
    }

    @Override
    public String toString() {
        return fragment == null ? "" : fragment.toString();
    }
}

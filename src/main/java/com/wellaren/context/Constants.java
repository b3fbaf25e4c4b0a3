/*
 * Shared constants. ProfileDisplayMode names are sent as forum filter names by
 * ForumTopicListFragment.
 */
package com.wellaren.context;

public final class Constants {
    private Constants() {
    }

    /** Which of a user's topics a topic list shows. */
    public enum ProfileDisplayMode {
        StartedBy,
        RepliedBy
    }
}

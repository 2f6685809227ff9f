/*
 * Static factories for list rows. Plain and subtitled rows are SelectableItems on the
 * item_playlist layout, headers are TitleItems on item_title, and spacers are SelectableItems on
 * their own layout.
 */
package app.listitems;

import app.R;

public abstract class ItemFactory {

    public static SelectableItem createDefaultItem() {
        return new SelectableItem(R.layout.item_playlist);
    }

    public static SelectableItem createItemWithIntSubtitle(int text, int subtext) {
        // The int arguments are string resource ids for the title and subtitle, and they are
        // resolved only when the row is bound.
        return createDefaultItem().setTitleResId(text).subtitleResId(subtext);
    }

    public static SelectableItem createItemWithStringSubtitle(int text, String subText) {
        return createDefaultItem().setTitleResId(text).subtitle(subText);
    }

    public static SelectableItem createItemWithTitleAndSubtitle(String text, String subtext) {
        return createDefaultItem().setTitle(text).subtitle(subtext);
    }

    public static TitleItem createHeaderItem() {
        return new TitleItem(R.layout.item_title);
    }

    /**
     * Spacers are of view type 3, so their views are never recycled into plain rows or back.
     */
    public static SelectableItem createSpacerItem() {
        return new SelectableItem(R.layout.item_playlist_spacer) {
            @Override
            public int getType() {
                return 3;
            }
        };
    }
}

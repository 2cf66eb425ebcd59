/*
 * Wraps one drawer label; toString returns it, which is the text an ArrayAdapter shows.
 */
package cz.norrazo.goodmorningnabu.model;

/**
 * An entry of the navigation drawer.
 */
public class NavigationItem {
    private String mText;

    public NavigationItem(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }

    @Override
    public String toString() {
        return mText;
    }
}

// Stand-in for the weather app's (com.coloros.weather2) bundled popup list entry: a titled item
// made by its Builder.
package com.coui.appcompat.poplist;

public final class PopupListItem {
    private final String title;

    private PopupListItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public static final class Builder {
        private String title = "";

        public Builder setTitle(String value) {
            title = value;
            return this;
        }

        public PopupListItem build() {
            return new PopupListItem(title);
        }
    }
}

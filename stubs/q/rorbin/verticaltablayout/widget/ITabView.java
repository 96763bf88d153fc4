/*
 * Stand-in for VerticalTabLayout 1.2.x's ITabView (q.rorbin.verticaltablayout.widget): a tab of the
 * VerticalTabLayout, and TabTitle, the text of a tab with its selected and normal colours.
 */
package q.rorbin.verticaltablayout.widget;

/**
 * Declares only getTitle, while the library's ITabView also declares setters and getters for a
 * tab's icon, badge and title.
 */
public interface ITabView {

    TabTitle getTitle();

    class TabTitle {
        private final String content;
        private final int colorSelected;
        private final int colorNormal;

        private TabTitle(Builder builder) {
            this.content = builder.content;
            this.colorSelected = builder.colorSelected;
            this.colorNormal = builder.colorNormal;
        }

        public String getContent() {
            return content;
        }

        int getColorSelected() {
            return colorSelected;
        }

        int getColorNormal() {
            return colorNormal;
        }

        public static class Builder {
            private String content = "title";
            private int colorSelected = 0xFFFF4081;
            private int colorNormal = 0xFF757575;

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            public Builder setTextColor(int colorSelected, int colorNormal) {
                this.colorSelected = colorSelected;
                this.colorNormal = colorNormal;
                return this;
            }

            public TabTitle build() {
                return new TabTitle(this);
            }
        }
    }
}

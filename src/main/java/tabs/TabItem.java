package tabs;

import androidx.fragment.app.Fragment;

/** One tab of a control screen: its page, title and icon. */
public class TabItem {
    private final Fragment fragment;
    private final int titleRes;
    private final int iconRes;

    public TabItem(Fragment fragment, int titleRes, int iconRes) {
        this.fragment = fragment;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}

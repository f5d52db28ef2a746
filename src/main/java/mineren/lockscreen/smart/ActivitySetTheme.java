/*
 * Shows the theme catalog as swipeable pages with a tab strip. A ViewPager's adapter makes one
 * category fragment per entry of TITLES, the TabLayout takes its tabs and titles from that
 * adapter, and the pager then moves to the page index passed in the starting intent.
 */
package mineren.lockscreen.smart;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import mineren.lockscreen.smart.fragment.AbstractFragment;
import mineren.lockscreen.smart.fragment.AllFragment;
import mineren.lockscreen.smart.fragment.HolidayFragment;
import mineren.lockscreen.smart.fragment.LoveFragment;
import mineren.lockscreen.smart.fragment.OthersFragment;
import mineren.lockscreen.smart.fragment.ReligionFragment;
import mineren.lockscreen.smart.fragment.SeasonFragment;
import mineren.lockscreen.smart.fragment.SportFragment;

/**
 * The theme catalog: one tab per category, in the order of the category ids (All is 0), opened on
 * the tab that the "select_tab" extra names.
 */
public class ActivitySetTheme extends AppCompatActivity {
    /**
     * The page count and the tab titles both come from this array, so its order must match the
     * cases in getItem; adding a title without a case gives that page an AllFragment.
     */
    static final String[] TITLES = {"All", "Love", "Abstract", "Season", "Holiday", "Religion", "Sport", "Others"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_theme);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0, and any position with no case of its own, falls to default and shows
                // AllFragment.
                switch (position) {
                    case 1:
                        return new LoveFragment();
                    case 2:
                        return new AbstractFragment();
                    case 3:
                        return new SeasonFragment();
                    case 4:
                        return new HolidayFragment();
                    case 5:
                        return new ReligionFragment();
                    case 6:
                        return new SportFragment();
                    case 7:
                        return new OthersFragment();
                    default:
                        return new AllFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The adapter asks only for positions below getCount, so this index stays inside
                // TITLES.
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // This comes after setupWithViewPager, so the tab strip follows the move. ViewPager clamps
        // an out-of-range value to the first or last page, and a missing extra opens tab 0.
        pager.setCurrentItem(getIntent().getIntExtra("select_tab", 0));
    }
}

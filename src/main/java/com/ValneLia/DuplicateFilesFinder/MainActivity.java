/*
 * Hosts the four duplicate pages in a ViewPager whose adapter counts and titles the pages from
 * TITLES and builds each page's fragment by position. When a page finishes a delete, it calls one
 * of the four callbacks this activity implements. Each callback carries a pager position, and the
 * activity moves the pager there.
 */
package com.ValneLia.DuplicateFilesFinder;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ValneLia.DuplicateFilesFinder.DuplicateFileFragments.DuplicateAudioFragment;
import com.ValneLia.DuplicateFilesFinder.DuplicateFileFragments.DuplicateFilesFragment;
import com.ValneLia.DuplicateFilesFinder.DuplicateFileFragments.DuplicateImageFragment;
import com.ValneLia.DuplicateFilesFinder.DuplicateFileFragments.DuplicateVideoFragment;

/**
 * The result of scanning everything: one page per type, Image, Video, Audio and Files. After a
 * delete, a page sends the number of the page to switch to.
 */
public class MainActivity extends AppCompatActivity implements DuplicateImageFragment.OnCompleteDeleteImage,
        DuplicateVideoFragment.OnCompleteDeleteVideo, DuplicateAudioFragment.OnCompleteDeleteAudio,
        DuplicateFilesFragment.OnCompleteDeleteFile {

    /**
     * The order must match the getItem switch, because getPageTitle reads this array by position
     * and getCount is its length.
     */
    private static final String[] TITLES = {DuplicateImageFragment.TITLE, DuplicateVideoFragment.TITLE,
            DuplicateAudioFragment.TITLE, DuplicateFilesFragment.TITLE};
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        // FragmentPagerAdapter calls getItem only for a position that has no fragment under its
        // tag yet, so each page's fragment is built once and found again afterwards.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return DuplicateImageFragment.newInstance();
                    case 1:
                        return DuplicateVideoFragment.newInstance();
                    case 2:
                        return DuplicateAudioFragment.newInstance();
                    // Position 3 is Files; getCount stops positions at 3.
                    default:
                        return DuplicateFilesFragment.newInstance();
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
    }

    /**
     * value is a pager position; ViewPager clamps a value outside 0 to 3 to the nearest page.
     */
    @Override
    public void onCompleteImage(int value) {
        viewPager.setCurrentItem(value);
    }

    @Override
    public void onCompleteVideo(int page) {
        viewPager.setCurrentItem(page);
    }

    @Override
    public void onCompleteAudio(int recent) {
        viewPager.setCurrentItem(recent);
    }

    @Override
    public void onCompleteFile(int value) {
        viewPager.setCurrentItem(value);
    }
}

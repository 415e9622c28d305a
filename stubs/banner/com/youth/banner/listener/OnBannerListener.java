// Stand-in for the Banner library's click listener: told which slide was tapped.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}

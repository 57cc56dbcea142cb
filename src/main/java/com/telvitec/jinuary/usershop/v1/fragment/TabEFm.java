/*
 * Declares an empty support-library fragment with no view or behavior.
 */
package com.telvitec.jinuary.usershop.v1.fragment;

import android.support.v4.app.Fragment;

public class TabEFm extends Fragment {

}

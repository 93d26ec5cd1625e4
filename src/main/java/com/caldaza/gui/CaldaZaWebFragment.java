package com.caldaza.gui;

import android.app.Fragment;

public class CaldaZaWebFragment extends Fragment {
}

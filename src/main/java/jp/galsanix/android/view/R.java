package jp.galsanix.android.view;

public final class R {
    public static final class attr {
        /**  Custom attributes declared in layout or style 
         */
        public static final int color_num=0x7f010112;
        /**  attr for PageControl 
         */
        public static final int column_num=0x7f010111;
    }
    public static final class styleable {
        public static final int[] PageControl={
            0x7f010111, 0x7f010112
        };
        /**  PageControl_color_num 
         @attr ref jp.galsanix.android.view.R.attr#color_num
         */
        public static final int PageControl_color_num=1;
        /**  PageControl_column_num 
         @attr ref jp.galsanix.android.view.R.attr#column_num
         */
        public static final int PageControl_column_num=0;
    }
}

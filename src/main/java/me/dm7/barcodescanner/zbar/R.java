package me.dm7.barcodescanner.zbar;

public final class R {
    private R() {}

    public static final class integer {
        public static final int viewfinder_border_length = 2131296278;
        public static final int viewfinder_border_width = 2131296279;
        private integer() {}
    }

    public static final class color {
        public static final int viewfinder_border = 2131034344;
        public static final int viewfinder_laser = 2131034345;
        public static final int viewfinder_mask = 2131034346;
        private color() {}
    }

    public static final class attr {
        public static final int borderAlpha = 2130903118;
        public static final int borderColor = 2130903119;
        public static final int borderLength = 2130903120;
        public static final int borderWidth = 2130903121;
        public static final int cornerRadius = 2130903267;
        public static final int finderOffset = 2130903349;
        public static final int laserColor = 2130903430;
        public static final int laserEnabled = 2130903431;
        public static final int maskColor = 2130903473;
        public static final int roundedCorner = 2130903592;
        public static final int shouldScaleToFill = 2130903612;
        public static final int squaredFinder = 2130903629;
        private attr() {}
    }

    public static final class styleable {
        public static final int[] BarcodeScannerView = {
                R.attr.borderAlpha, R.attr.borderColor, R.attr.borderLength, R.attr.borderWidth,
                R.attr.cornerRadius, R.attr.finderOffset, R.attr.laserColor,
                R.attr.laserEnabled, R.attr.maskColor, R.attr.roundedCorner,
                R.attr.shouldScaleToFill, R.attr.squaredFinder
        };
        public static final int BarcodeScannerView_borderAlpha = 0;
        public static final int BarcodeScannerView_borderColor = 1;
        public static final int BarcodeScannerView_borderLength = 2;
        public static final int BarcodeScannerView_borderWidth = 3;
        public static final int BarcodeScannerView_cornerRadius = 4;
        public static final int BarcodeScannerView_finderOffset = 5;
        public static final int BarcodeScannerView_laserColor = 6;
        public static final int BarcodeScannerView_laserEnabled = 7;
        public static final int BarcodeScannerView_maskColor = 8;
        public static final int BarcodeScannerView_roundedCorner = 9;
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        public static final int BarcodeScannerView_squaredFinder = 11;

        private styleable() {}
    }
}

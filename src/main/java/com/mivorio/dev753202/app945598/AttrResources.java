package com.mivorio.dev753202.app945598;

final class AttrResources {
    private AttrResources() {
    }

    static final class Styleable {
        /**
         * Index 0 is the tint: a colour or a colour state list.
         */
        static final int[] TintableImageView = R.styleable.TintableImageView;
    }
}

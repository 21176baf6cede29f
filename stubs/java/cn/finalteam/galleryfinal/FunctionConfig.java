// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal), not served here.
package cn.finalteam.galleryfinal;

/**
 * Picker options: how many pictures a multi-select may return.
 */
public class FunctionConfig {

    private final int mutiSelectMaxSize;

    private FunctionConfig(Builder builder) {
        this.mutiSelectMaxSize = builder.mutiSelectMaxSize;
    }

    int getMutiSelectMaxSize() {
        return mutiSelectMaxSize;
    }

    public static class Builder {

        private int mutiSelectMaxSize = 9;

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.mutiSelectMaxSize = maxSize;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}

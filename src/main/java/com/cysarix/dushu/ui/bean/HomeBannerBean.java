/*
 * Holds the parsed home page reply: result carries the motto text and a list of banner entries,
 * each holding only an image URL, while code and msg come from BaseBean.
 */
package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds the home page's daily motto and banner images.
 */
public class HomeBannerBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * The daily motto text.
         */
        private String content;
        /**
         * Null when absent or never set. A List keeps the order it was given, so getBanners
         * returns the entries in the order sent.
         */
        private List<BannersBean> banners;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<BannersBean> getBanners() {
            return banners;
        }

        public void setBanners(List<BannersBean> banners) {
            this.banners = banners;
        }

        /**
         * Being static, each entry is created without a ResultBean instance.
         */
        public static class BannersBean {

            /**
             * Absolute URL of the banner image.
             */
            private String pic_url;

            public String getPic_url() {
                return pic_url;
            }

            public void setPic_url(String pic_url) {
                this.pic_url = pic_url;
            }
        }
    }
}

/*
 * Wraps a reply whose result gives a total book count and a list of per-type entries, each a
 * type_name with its bookCount. The other reply fields come from BaseBean.
 */
package com.cysarix.dushu.ui.bean;

import java.util.List;

public class LiShi_3Bean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private int bookQuantity;
        /**
         * Null until set. The getter hands back the stored list itself, so changes made through it
         * are seen by everything holding this bean.
         */
        private List<BookTypesBean> bookTypes;

        public int getBookQuantity() {
            return bookQuantity;
        }

        public void setBookQuantity(int bookQuantity) {
            this.bookQuantity = bookQuantity;
        }

        public List<BookTypesBean> getBookTypes() {
            return bookTypes;
        }

        public void setBookTypes(List<BookTypesBean> bookTypes) {
            this.bookTypes = bookTypes;
        }

        public static class BookTypesBean {

            /**
             * An int, so an unset count reads 0 rather than null.
             */
            private int bookCount;
            private String type_name;

            public int getBookCount() {
                return bookCount;
            }

            public void setBookCount(int bookCount) {
                this.bookCount = bookCount;
            }

            public String getType_name() {
                return type_name;
            }

            public void setType_name(String type_name) {
                this.type_name = type_name;
            }
        }
    }
}

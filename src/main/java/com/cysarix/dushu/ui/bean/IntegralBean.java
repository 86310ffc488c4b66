/*
 * Holds one parsed page of point history, with code and msg from BaseBean. Its result.integrals
 * lists entries, each a reason, a date and a quantity, all kept as text.
 */
package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds one page of the user's point history.
 */
public class IntegralBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        /**
         * Null when the key is absent or never set, unlike an empty page, so callers must test it
         * before iterating.
         */
        private List<IntegralsBean> integrals;

        public List<IntegralsBean> getIntegrals() {
            return integrals;
        }

        public void setIntegrals(List<IntegralsBean> integrals) {
            this.integrals = integrals;
        }

        public static class IntegralsBean {

            /**
             * What the points were given for.
             */
            private String name;
            private String date;
            /**
             * Shown as sent, e.g. "+5".
             */
            private String quantity;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            /**
             * The quantity is text with its sign kept. To add values it must be parsed:
             * Integer.valueOf("+5") gives 5 and "-3" gives -3.
             */
            public String getQuantity() {
                return quantity;
            }

            public void setQuantity(String quantity) {
                this.quantity = quantity;
            }
        }
    }
}

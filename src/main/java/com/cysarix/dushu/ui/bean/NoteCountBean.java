/*
 * Carries a reply whose result is five int tallies of reading activity, each 0 until set, with the
 * other reply fields inherited from BaseBean. Getters and setters pass values straight through
 * with no range check.
 */
package com.cysarix.dushu.ui.bean;

public class NoteCountBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Static nested, so it exists apart from the outer bean, and getResult() returns null if it
     * was never set.
     */
    public static class ResultBean {

        private int continuousDay;
        private int notesQuantity;
        private int bookQuantity;
        /**
         * BookHour is an int, so only whole hours fit; any fraction is lost before the value can
         * be stored here.
         */
        private int bookHour;
        private int punchCardQuantity;

        public int getPunchCardQuantity() {
            return punchCardQuantity;
        }

        public void setPunchCardQuantity(int punchCardQuantity) {
            this.punchCardQuantity = punchCardQuantity;
        }

        public int getContinuousDay() {
            return continuousDay;
        }

        public void setContinuousDay(int continuousDay) {
            this.continuousDay = continuousDay;
        }

        public int getNotesQuantity() {
            return notesQuantity;
        }

        public void setNotesQuantity(int notesQuantity) {
            this.notesQuantity = notesQuantity;
        }

        public int getBookQuantity() {
            return bookQuantity;
        }

        public void setBookQuantity(int bookQuantity) {
            this.bookQuantity = bookQuantity;
        }

        public int getBookHour() {
            return bookHour;
        }

        public void setBookHour(int bookHour) {
            this.bookHour = bookHour;
        }
    }
}

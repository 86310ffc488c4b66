/*
 * Holds a reply made of code, msg and one result object. The result's fields are almost all plain
 * Strings, with continuousDay and ranking as ints. Unlike the other beans here, this class does
 * not extend BaseBean and declares code and msg itself. Each getter returns its field and each
 * setter replaces it with no checks, so until a field is set it is null for objects and 0 for
 * ints.
 */
package com.cysarix.dushu.ui.bean;

public class AllResultBean {

    /**
     * Zero until set, so this field alone cannot tell an unfilled reply from one whose code really
     * is 0.
     */
    private int code;
    private String msg;
    /**
     * Null until set, and getResult() then returns null.
     */
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Static nested, so it can be created on its own without an outer AllResultBean.
     */
    public static class ResultBean {

        /**
         * This field starts with a capital Q while its accessors are getQuantity and setQuantity.
         * Anything that maps by field name sees "Quantity".
         */
        private String Quantity;
        private String content;
        private String number;
        private String integral;
        private String grade;
        /**
         * ContinuousDay and ranking are the only int fields here. The other number-like values are
         * Strings, so callers must parse them, and they read null rather than 0 when unset.
         */
        private int continuousDay;
        /**
         * BeginDate, brokenCardDate and btime are kept as text; nothing here parses or checks
         * their format.
         */
        private String beginDate;
        private String brokenCardDate;
        private String bookQuantity;
        private String hour;
        private String sumNumber;
        private String pic;
        private int ranking;
        /**
         * ContinuouPunchingRatio and accumulateDayRatio are Strings, so any percent sign or
         * decimal format is exactly what was stored.
         */
        private String continuouPunchingRatio;
        private String accumulateDay;
        private String btime;
        private String accumulateDayRatio;
        private String versions_value;
        private String enforcement;
        private String pop_up;
        /**
         * Versions_value, enforcement, pop_up and apk_url are held as raw Strings; no comparison
         * or conversion happens in this class.
         */
        private String apk_url;

        public String getApk_url() {
            return apk_url;
        }

        public void setApk_url(String apk_url) {
            this.apk_url = apk_url;
        }

        public String getPop_up() {
            return pop_up;
        }

        public void setPop_up(String pop_up) {
            this.pop_up = pop_up;
        }

        public String getEnforcement() {
            return enforcement;
        }

        public void setEnforcement(String enforcement) {
            this.enforcement = enforcement;
        }

        public String getVersions_value() {
            return versions_value;
        }

        public void setVersions_value(String versions_value) {
            this.versions_value = versions_value;
        }

        public String getAccumulateDayRatio() {
            return accumulateDayRatio;
        }

        public void setAccumulateDayRatio(String accumulateDayRatio) {
            this.accumulateDayRatio = accumulateDayRatio;
        }

        public String getBtime() {
            return btime;
        }

        public void setBtime(String btime) {
            this.btime = btime;
        }

        public String getAccumulateDay() {
            return accumulateDay;
        }

        public void setAccumulateDay(String accumulateDay) {
            this.accumulateDay = accumulateDay;
        }

        public String getContinuouPunchingRatio() {
            return continuouPunchingRatio;
        }

        public void setContinuouPunchingRatio(String continuouPunchingRatio) {
            this.continuouPunchingRatio = continuouPunchingRatio;
        }

        public int getRanking() {
            return ranking;
        }

        public void setRanking(int ranking) {
            this.ranking = ranking;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getQuantity() {
            return Quantity;
        }

        /**
         * The parameter has the same name as the field, so "this." is needed; without it the
         * assignment would only set the parameter.
         */
        public void setQuantity(String Quantity) {
            this.Quantity = Quantity;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public int getContinuousDay() {
            return continuousDay;
        }

        public void setContinuousDay(int continuousDay) {
            this.continuousDay = continuousDay;
        }

        public String getBeginDate() {
            return beginDate;
        }

        public void setBeginDate(String beginDate) {
            this.beginDate = beginDate;
        }

        public String getBrokenCardDate() {
            return brokenCardDate;
        }

        public void setBrokenCardDate(String brokenCardDate) {
            this.brokenCardDate = brokenCardDate;
        }

        public String getBookQuantity() {
            return bookQuantity;
        }

        public void setBookQuantity(String bookQuantity) {
            this.bookQuantity = bookQuantity;
        }

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public String getSumNumber() {
            return sumNumber;
        }

        public void setSumNumber(String sumNumber) {
            this.sumNumber = sumNumber;
        }
    }
}

/*
 * Holds the signed-in user's profile as a ResultBean under BaseBean's status fields. Every field
 * is text except sex, which is an int.
 */
package com.cysarix.dushu.ui.bean;

/**
 * Reply of /myaction/get_userInfo: the profile of the signed-in user.
 */
public class MeInfoBean extends BaseBean {

    /**
     * getResult returns null until setResult is called.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private String nickname;
        private String preference;
        /**
         * Address of the avatar.
         */
        private String pic;
        /**
         * 1 is 男, anything else 女.
         */
        private int sex;
        /**
         * yyyy-MM-dd.
         */
        private String birthdayDate;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPreference() {
            return preference;
        }

        public void setPreference(String preference) {
            this.preference = preference;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        /**
         * Returns 0 until setSex is called, since int fields start at 0, and by the rule on the
         * field 0 counts as 女.
         */
        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        /**
         * Returned as stored; nothing here checks the yyyy-MM-dd form, so a caller that splits it
         * on "-" must cope with text of another shape or with null.
         */
        public String getBirthdayDate() {
            return birthdayDate;
        }

        public void setBirthdayDate(String birthdayDate) {
            this.birthdayDate = birthdayDate;
        }
    }
}

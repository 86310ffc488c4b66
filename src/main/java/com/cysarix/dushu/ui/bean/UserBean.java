package com.cysarix.dushu.ui.bean;

/**
 * Reply of the login and registration calls: the token and the user id of the signed-in user.
 */
public class UserBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private String token;
        /**
         * A String, because it is stored in the preferences and read back with a String default.
         */
        private String userId;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}

/*
 * Holds the parsed identity replies, with code and msg from BaseBean. A single ResultBean type
 * carries both reply shapes, so in any one reply the fields of the other shape stay null. Each
 * list entry pairs an id and a nickname with a status flag, and nothing here checks or converts
 * any value.
 */
package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds the identities under one account.
 * identity_list fills userList; cut_identity fills token and userId.
 */
public class IdmUserBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private List<UserListBean> userList;
        /**
         * Kept as a plain String with no check or expiry handling here; it is null in a list
         * reply.
         */
        private String token;
        private String userId;

        public List<UserListBean> getUserList() {
            return userList;
        }

        public void setUserList(List<UserListBean> userList) {
            this.userList = userList;
        }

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

        public static class UserListBean {

            private String userId;
            private String nickname;
            /**
             * 1 is the identity in use, 0 one that can be switched to.
             */
            private int status;

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            /**
             * An absent status also reads as 0, the same as a real switchable identity, and
             * nothing here limits how many entries hold 1.
             */
            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}

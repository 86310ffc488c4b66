package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds users found by phone or by name.
 * The phone search fills userInfos; the name search sends one user flat in the result.
 */
public class FriendsUserBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private List<UserInfosBean> userInfos;
        private String userId;
        private String nickName;
        private int type;

        public List<UserInfosBean> getUserInfos() {
            return userInfos;
        }

        public void setUserInfos(List<UserInfosBean> userInfos) {
            this.userInfos = userInfos;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public static class UserInfosBean {

            private String userId;
            /**
             * Spelled with a capital N here, unlike the other beans.
             */
            private String nickName;
            /**
             * 1 shows the user as already chosen and not to be toggled.
             */
            private int type;
            /**
             * Set on the client only.
             */
            private boolean select;

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getNickName() {
                return nickName;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }
}

package com.cysarix.dushu.ui.bean;

/**
 * Reply of the uploads: the full address under which the server serves the stored file.
 */
public class UpImgBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private String absolutelyFilePath;

        public String getAbsolutelyFilePath() {
            return absolutelyFilePath;
        }

        public void setAbsolutelyFilePath(String absolutelyFilePath) {
            this.absolutelyFilePath = absolutelyFilePath;
        }
    }
}

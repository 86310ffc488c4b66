package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Reply of the voice recognition calls: the recognised text in pieces, joined by the caller.
 */
public class AudioToTextBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private List<String> result;

        public List<String> getResult() {
            return result;
        }

        public void setResult(List<String> result) {
            this.result = result;
        }
    }
}

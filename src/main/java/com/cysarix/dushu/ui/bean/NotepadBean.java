package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds one page of notepad entries.
 */
public class NotepadBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private List<NotepadListBean> notepadList;

        public List<NotepadListBean> getNotepadList() {
            return notepadList;
        }

        public void setNotepadList(List<NotepadListBean> notepadList) {
            this.notepadList = notepadList;
        }

        public static class NotepadListBean {

            /**
             * A String, because it travels as an intent extra read with getStringExtra.
             */
            private String noteId;
            /**
             * 1 text, 2 image, 3 audio; the order differs from reading notes.
             */
            private int type;
            /**
             * The text of a text entry, or the URL of an image or audio entry.
             */
            private String content;
            /**
             * Text saved from an earlier conversion; empty if none.
             */
            private String textWord;
            /**
             * Set on the client after a conversion; the reply leaves it out.
             */
            private String toTextContent;
            /**
             * Length of an audio entry in seconds.
             */
            private int burning_time;
            private String date;

            public String getNoteId() {
                return noteId;
            }

            public void setNoteId(String noteId) {
                this.noteId = noteId;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getTextWord() {
                return textWord;
            }

            public void setTextWord(String textWord) {
                this.textWord = textWord;
            }

            public String getToTextContent() {
                return toTextContent;
            }

            public void setToTextContent(String toTextContent) {
                this.toTextContent = toTextContent;
            }

            public int getBurning_time() {
                return burning_time;
            }

            public void setBurning_time(int burning_time) {
                this.burning_time = burning_time;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }
        }
    }
}

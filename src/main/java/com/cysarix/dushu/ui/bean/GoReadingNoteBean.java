package com.cysarix.dushu.ui.bean;

import java.util.List;

/**
 * Extends BaseBean and adds reading notes plus the page state of a reading session.
 * With code 102 the result instead names the other book being read, in bookId and bookName.
 */
public class GoReadingNoteBean extends BaseBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private List<ReadingNotesBean> readingNotes;
        /**
         * The page reached so far.
         */
        private int bookpage;
        /**
         * The book's total page count, the upper bound for a new page.
         */
        private int thispage;
        private String bookId;
        private String bookName;

        public List<ReadingNotesBean> getReadingNotes() {
            return readingNotes;
        }

        public void setReadingNotes(List<ReadingNotesBean> readingNotes) {
            this.readingNotes = readingNotes;
        }

        public int getBookpage() {
            return bookpage;
        }

        public void setBookpage(int bookpage) {
            this.bookpage = bookpage;
        }

        public int getThispage() {
            return thispage;
        }

        public void setThispage(int thispage) {
            this.thispage = thispage;
        }

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        /**
         * One note, or in the notes/list reply one book's note summary.
         */
        public static class ReadingNotesBean {

            /**
             * A String, because it travels as an intent extra read with getStringExtra.
             */
            private String notesId;
            /**
             * "1" text, "2" voice, "3" image. Callers switch on it, so it must not be null.
             */
            private String type;
            /**
             * The text of a text note, or the URL of a voice or image note.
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
             * Length of a voice note in seconds.
             */
            private int burning_time;
            private String date;
            private String title;
            private String pic;
            /**
             * Set on the client only; the name keeps its spelling.
             */
            private int tiem_count;
            /**
             * bookId and count come only in the per-book summary that notes/list sends.
             */
            private String bookId;
            private int count;

            public String getNotesId() {
                return notesId;
            }

            public void setNotesId(String notesId) {
                this.notesId = notesId;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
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

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public int getTiem_count() {
                return tiem_count;
            }

            public void setTiem_count(int tiem_count) {
                this.tiem_count = tiem_count;
            }

            public String getBookId() {
                return bookId;
            }

            public void setBookId(String bookId) {
                this.bookId = bookId;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }
    }
}

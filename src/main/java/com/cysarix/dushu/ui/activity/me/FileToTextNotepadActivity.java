package com.cysarix.dushu.ui.activity.me;

import com.cysarix.dushu.ui.activity.home.FileToTextActivity;

/**
 * 类描述：记事本的转换：FileToTextActivity for a notepad entry (same extras and result), saved
 * through /notepad/save_word with "noteId".
 */
public class FileToTextNotepadActivity extends FileToTextActivity {

    {
        savePath = "/notepad/save_word";
        noteIdKey = "noteId";
    }
}

package com.cysarix.dushu.api;

import com.cysarix.dushu.ui.bean.UpImgBean;

import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The multipart uploads (Novate create + call). The file goes as part "file"; other values go in
 * the query string. Every reply carries the stored file's address in result.absolutelyFilePath.
 */
public interface MyApi {

    /** The user's avatar. */
    @Multipart
    @POST("/upload/user_pic")
    Observable<UpImgBean> upload(@Part MultipartBody.Part file);

    /** The cover of a book added by hand. */
    @Multipart
    @POST("/upload/book_pic")
    Observable<UpImgBean> uploadAddBookImg(@Part MultipartBody.Part file);

    /** A picture note on a book. */
    @Multipart
    @POST("/bookrack/add_pic_notes")
    Observable<UpImgBean> uploadPicNote(@Part MultipartBody.Part file, @Query("bookId") String bookId);

    /** A voice note on a book: map holds bookId and burningTime (seconds). */
    @Multipart
    @POST("/bookrack/add_audio_notes")
    Observable<UpImgBean> uploadAudioNote(@Part MultipartBody.Part file, @QueryMap Map<String, Object> map);

    /** A picture in the notepad. */
    @Multipart
    @POST("/notepad/add_pic_notepad")
    Observable<UpImgBean> uploadPicNotepad(@Part MultipartBody.Part file);

    /** A voice memo in the notepad: map holds burningTime (seconds). */
    @Multipart
    @POST("/notepad/add_audio_notepad")
    Observable<UpImgBean> uploadAudioNotepad(@Part MultipartBody.Part file, @QueryMap Map<String, Object> map);
}

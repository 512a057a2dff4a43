/*
 * Bundles a submit model with the media picked for it, the submit type, a task id and the outcome,
 * so a whole submission can travel as one Parcelable. The media are images, a video, and a link
 * with its thumbnail and title.
 */
package com.dordevo.wechatc.views.home.mine.masscircle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dordevo.wechatc.bean.MedialModel;

import java.util.List;

public class MassCircleTaskModel implements Parcelable {

    public MassCircleSubmitModel submitModel;
    public List<MedialModel> imageModels;//图片地址
    public MedialModel videoModel;//视频地址
    public MedialModel linkImageModel;//链接缩略图地址
    public String linkTitle;//链接标题
    public String link;//链接
    public int submitType;//0本地文件推送 1定时文件推送 2循环文件推送 3及时推送
    public long taskId;//当前提交的任务id
    public boolean isSuccess;//对应此任务提交的整个状态
    public String errMsg;//对应此任务提交的整个状态的错误描述信息

    public MassCircleTaskModel() {
    }

    /**
     * Nested models are read with their class loaders and the image list with MedialModel.CREATOR.
     * This pairs with writeParcelable and writeTypedList in writeToParcel, so the order must match
     * in both methods.
     */
    protected MassCircleTaskModel(Parcel in) {
        submitModel = in.readParcelable(MassCircleSubmitModel.class.getClassLoader());
        imageModels = in.createTypedArrayList(MedialModel.CREATOR);
        videoModel = in.readParcelable(MedialModel.class.getClassLoader());
        linkImageModel = in.readParcelable(MedialModel.class.getClassLoader());
        linkTitle = in.readString();
        link = in.readString();
        submitType = in.readInt();
        taskId = in.readLong();
        isSuccess = in.readByte() != 0;
        errMsg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(submitModel, flags);
        dest.writeTypedList(imageModels);
        dest.writeParcelable(videoModel, flags);
        dest.writeParcelable(linkImageModel, flags);
        dest.writeString(linkTitle);
        dest.writeString(link);
        dest.writeInt(submitType);
        dest.writeLong(taskId);
        // A boolean goes in as one byte, 1 for true, and the constructor treats any non-zero byte
        // as true.
        dest.writeByte((byte) (isSuccess ? 1 : 0));
        dest.writeString(errMsg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates instances from a Parcel through the protected constructor.
     */
    public static final Creator<MassCircleTaskModel> CREATOR = new Creator<MassCircleTaskModel>() {
        @Override
        public MassCircleTaskModel createFromParcel(Parcel in) {
            return new MassCircleTaskModel(in);
        }

        @Override
        public MassCircleTaskModel[] newArray(int size) {
            return new MassCircleTaskModel[size];
        }
    };
}

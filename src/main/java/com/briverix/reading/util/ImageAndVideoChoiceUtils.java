package com.briverix.reading.util;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.briverix.reading.R;

import java.util.List;

/**
 * Singleton wrapper around PictureSelector. One shared instance holds the selection flags and the
 * earlier selected lists, and every launcher reads them when it runs. A setting left by one screen
 * therefore carries into the next call unless it is reset.
 */
public class ImageAndVideoChoiceUtils {

    /**
     * These are the request codes passed to forResult. The host activity's onActivityResult tells
     * the three pickers apart by them, so the values must stay distinct.
     */
    public final static int CHOOSE_PHOTO_REQUEST_CODE = 188;
    public final static int CHOOSE_VIDEO_REQUEST_CODE = 189;
    public final static int CHOOSE_Audio_REQUEST_CODE = 190;


    /**
     * 是否是选择模式
     */
    private boolean chooseMode;//选择模式

    /**
     * 是否显示拍摄入口
     */
    private boolean isCamera;
    /**
     * 选择图片是否需要进行裁剪(先选择后确定 && 拍摄后)
     */
    private boolean isCrop;

    /**
     * 选择图片是否需要进行压缩 (选择图片之后)
     */
    private boolean isCompress;

    /**
     * 已选中的图片
     */
    private List<LocalMedia> selectImgList;//图片列表
    private List<LocalMedia> selectVideoList;//视频列表
    private List<LocalMedia> selectAudioList;//语音列表

    /**
     * 主题  theme
     */
    private int themeId = R.style.picture_default_style;


    /**
     * This is static so create() can swap the host activity without building a new instance. It
     * holds the activity from the most recent create() call, and every launcher opens from that
     * one.
     */
    private static Activity activity;


    public static ImageAndVideoChoiceUtils utils;

    /**
     * The instance is built only on first use. Later calls keep the existing flags and lists and
     * replace only the activity.
     */
    public static ImageAndVideoChoiceUtils create(Activity activity) {
        if (utils == null) {
            utils = new ImageAndVideoChoiceUtils();
        }
        ImageAndVideoChoiceUtils.activity = activity;
        return utils;
    }

    /**
     * Returns null until create() or setUtils() has run.
     */
    public static ImageAndVideoChoiceUtils getUtils() {
        return utils;
    }

    public static void setUtils(ImageAndVideoChoiceUtils utils) {
        ImageAndVideoChoiceUtils.utils = utils;
    }

    public boolean isChooseMode() {
        return chooseMode;
    }

    public void setChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
    }

    public boolean isCamera() {
        return isCamera;
    }


    public void setCamera(boolean camera) {
        isCamera = camera;
    }

    public boolean isCrop() {
        return isCrop;
    }

    public void setCrop(boolean crop) {
        isCrop = crop;
    }

    public boolean isCompress() {
        return isCompress;
    }

    public void setCompress(boolean compress) {
        isCompress = compress;
    }

    /**
     * Returns only the image list, not the video list.
     */
    public List<LocalMedia> getSelectList() {
        return selectImgList;
    }

    /**
     * Each later goToChoosePhotoAndTake call hands this list to selectionMedia.
     */
    public void setSelectImgList(List<LocalMedia> selectImgList) {
        this.selectImgList = selectImgList;
    }

    public void setSelectVideoList(List<LocalMedia> selectVideoList) {
        this.selectVideoList = selectVideoList;
    }

    /**
     * 跳转到选择图片和拍照的页面
     *
     * @param maxSelectNum 需要选择图片的最大数
     */
    public void goToChoosePhotoAndTake(int maxSelectNum) {
        // The flags are read at call time, so set chooseMode, isCamera, isCrop and isCompress
        // before calling. The result comes back under CHOOSE_PHOTO_REQUEST_CODE.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(themeId)// 主题样式设置
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(chooseMode ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)// 多选 or 单选  PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(isCamera)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(isCrop)// 是否裁剪
                .compress(isCompress)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(0, 0)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(true)//是否显示uCrop工具栏，默认不显示
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(selectImgList)// 是否传入已选图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_PHOTO_REQUEST_CODE);//结果回调onActivityResult code
    }

    /**
     * 跳转到选择视频和录制视频的页面
     *
     * @param maxSelectNum 需要选择视频的最大数
     */
    public void goToChooseVideoAndCamera(int maxSelectNum) {
        // This matches the photo picker except for the video gallery type, the preselected
        // selectVideoList and CHOOSE_VIDEO_REQUEST_CODE.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(themeId)// 主题样式设置
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(chooseMode ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)// 多选 or 单选  PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(isCamera)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(isCrop)// 是否裁剪
                .compress(isCompress)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(0, 0)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(true)//显示uCrop工具栏，默认不显示
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(selectVideoList)// 是否传入已选图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_VIDEO_REQUEST_CODE);//结果回调onActivityResult code
    }

    /**
     * 跳转到选择语音和录制语音的页面
     *
     * @param maxSelectNum 需要选择语音的最大数
     */
    public void goToAudioAndRecord(int maxSelectNum) {
        // This is the same configuration again, with the audio gallery type, selectAudioList as
        // preselection and CHOOSE_Audio_REQUEST_CODE.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAudio())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(themeId)// 主题样式设置
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(chooseMode ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)// 多选 or 单选  PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true) // 是否可播放音频
                .isCamera(isCamera)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(isCrop)// 是否裁剪
                .compress(isCompress)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(0, 0)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(true)//是否显示uCrop工具栏，默认不显示
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(selectAudioList)// 是否传入已选图片
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_Audio_REQUEST_CODE);//结果回调onActivityResult code
    }

    /**
     * 跳转至图片、视频预览界面
     *
     * @param firstPosition
     * @param selectList
     */
    public void goToPicturePreview(int firstPosition, List<LocalMedia> selectList) {
        // firstPosition is the index in selectList that is shown first.
        PictureSelector.create(activity)
                .themeStyle(themeId) // xml设置主题
                .openExternalPreview(
                        firstPosition, selectList
                );
    }

    /**
     * 跳转到视频预览界面
     *
     * @param path
     */
    public void goToVideoPreview(String path) {
        PictureSelector.create(activity).externalPictureVideo(path);
    }

    /**
     * 跳转到语音预览界面
     *
     * @param path
     */
    public void goToVoicePreview(String path) {
        PictureSelector.create(activity).externalPictureAudio(path);
    }


}

/*
 * Loads bitmaps into ImageView targets through a memory cache, then a disk cache, then the
 * network, and also finds or fetches cached voice, video and file downloads. Each load method tags
 * the view with its URL and shows a placeholder at once. A memory hit is served straight away;
 * otherwise a pool task checks the shared pendingReqeust set, tries DiskCacheUtils, and then calls
 * downloadCacheImage. Results from the pool reach the view through setImage, which posts to the UI
 * thread and drops the bitmap if the view is gone or now carries another URL. Chat images are
 * shaped into a nine-patch bubble by toChatBitmap, and the other images are scaled by
 * toReizeBitmap.
 */
package com.dordevo.wechatc.utils.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dordevo.wechatc.App;
import com.dordevo.wechatc.R;
import com.dordevo.wechatc.database.ConfigDataBase;
import com.dordevo.wechatc.utils.BitmapUtils;
import com.dordevo.wechatc.utils.ThreadUtils;
import com.dordevo.wechatc.utils.app.DensityUtils;
import com.dordevo.wechatc.utils.app.MathUtils;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A single-element enum used as a singleton. Its field initializers run once, when INSTANCE is
 * first touched, and they read App.getInstance() to decode the bubble bitmaps and open the config
 * database, so the application object must exist before the first use.
 */
public enum  ImageLoaderUtils{

    INSTANCE;
    /**
     * Only used to name the pool's worker threads.
     */
    private String TAG=ImageLoaderUtils.class.getSimpleName();
    /**
     * Holds 5 core threads and allows up to 20. Because the LinkedBlockingQueue has a capacity of
     * Integer.MAX_VALUE, ThreadPoolExecutor only adds threads above the core count when an offer
     * to the queue fails, so in practice 5 loads run at once and the rest wait in the queue.
     */
    private    ThreadPoolExecutor threadPoolExecutor=new ThreadPoolExecutor(
            5,
            20,
            1,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(Integer.MAX_VALUE),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    // Every worker thread gets the same name, built from the class's simple name.
                    return new Thread(runnable,"com.dordevo.wechatc-"+TAG);
                }
            }) ;
    /**
     * URLs whose background load is in flight. It is read and changed on pool, network and main
     * threads. An entry is removed once its load has ended, whether or not the bitmap was shown.
     */
    private CopyOnWriteArraySet<String> pendingReqeust=new CopyOnWriteArraySet<>();



    /**
     * Public and not final, so callers can change it. downloadCacheVoice and getVoideCachePath
     * prefix voice content with this domain first and fall back to URL_QINIU_DOMAIN.
     */
    public String URL_QINIU_DOMAIN = "http://img-store.example/";
    public String URL_VOID_DOMAIN = "http://media-host.example/files/";



    /**
     * Drawable used as the placeholder for head images. It is cached in rounded form under the key
     * on the next line, which shares the memory cache with URL keys.
     */
    int defualtHeadImage=R.drawable.rc_ic_def_msg_portrait;
    String defualtRoundHeadImageKey="defualtRoundHeadImageKey";

    /**
     * Decodes and rounds the resource only on a cache miss, so later calls reuse one bitmap. If
     * the memory cache evicts it, the next call builds it again.
     */
    public Bitmap getDefualtRoundHeadImage(Context context) {
        Bitmap bitmap=MemeoryCacheUtils.INSTANCE.getCache(defualtRoundHeadImageKey);
        if(bitmap==null){
            bitmap= BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
                    defualtHeadImage));
            MemeoryCacheUtils.INSTANCE.addCache(defualtRoundHeadImageKey,bitmap);
        }
        return bitmap;
    }

    //网络图片加载失败时的默认显示图片,
    int defualtImage=R.drawable.rc_image_error;
    String defualtImageKey="defualtImageKey";
    /**
     * Same lookup-or-build pattern without rounding. It supplies the placeholder for loadImage,
     * loadChatImage, loadNetVideoImage and loadVideoFirstFrameImage, and the fallback for
     * getCacheImage.
     */
    public Bitmap getDefualtImage(Context context) {
        Bitmap bitmap=MemeoryCacheUtils.INSTANCE.getCache(defualtImageKey);
        if(bitmap==null){
            bitmap= BitmapFactory.decodeResource(context.getResources(),defualtImage);
            MemeoryCacheUtils.INSTANCE.addCache(defualtImageKey,bitmap);
        }
        return bitmap;
    }

    int defualtAppletImage=R.drawable.small_program;
    String defualtAppletImageKey="defualtAppletImageKey";

    /**
     * Applet placeholder, rounded once and cached under its own key; loadChatAppletImage scales it
     * to a 50x50 dp box.
     */
    public Bitmap getDefualtAppletImage(Context context) {
        Bitmap bitmap=MemeoryCacheUtils.INSTANCE.getCache(defualtAppletImageKey);
        if(bitmap==null){
            bitmap= BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),defualtAppletImage));
            MemeoryCacheUtils.INSTANCE.addCache(defualtAppletImageKey,bitmap);
        }
        return bitmap;
    }

    //获取缓存图片,默认获取 fail image
    public Bitmap getCacheImage(Context context,String key){

        // Starts from the error bitmap, so an empty key or a miss in both caches returns that
        // fallback and not null. Memory is checked before disk.
        Bitmap bitmap=getDefualtImage(context);
        if(!TextUtils.isEmpty(key)){
            Bitmap memeoryBitmap=MemeoryCacheUtils.INSTANCE.getCache(key);
            if(memeoryBitmap!=null) {
                bitmap=memeoryBitmap;
            }else{
                Bitmap diskBitmap= DiskCacheUtils.INSTANCE.getImageCache(key);
                if(diskBitmap!=null){
                    bitmap=diskBitmap;
                }
            }
        }

        return bitmap;
    }
    //获取缓存图片,无默认,没有则为空
    public Bitmap getNoDefualtCacheImage(String url){

        // Same lookup order as getCacheImage, but an empty URL or a miss in both caches yields
        // null.
        Bitmap bitmap=null;
        if(!TextUtils.isEmpty(url)){
            Bitmap memeoryBitmap=MemeoryCacheUtils.INSTANCE.getCache(url);
            if(memeoryBitmap!=null)
                return memeoryBitmap;
            else{
                Bitmap diskBitmap= DiskCacheUtils.INSTANCE.getImageCache(url);
                if(diskBitmap!=null){
                    return diskBitmap;
                }
            }
        }

        return bitmap;
    }
    /**
     * Loads a head image and shows it rounded. The memory cache holds the unrounded bitmap, so
     * rounding is redone on every hit and on disk and network results.
     */
    public void loadRoudHeadImage(Context context, final String url, ImageView imageView){
        // A weak reference keeps a queued or downloading task from holding the view alive. Here
        // get() is non-null because the parameter still references the view.
        final WeakReference<ImageView> target=new WeakReference<ImageView>(imageView);
        // The tag must be written before any async work starts, since setImage compares it against
        // the URL to detect that the view has been bound to something else.
        target.get().setTag(R.id.imageload_url,url);
        target.get().setImageBitmap(getDefualtRoundHeadImage(context));
        if(TextUtils.isEmpty(url)){
            return;
        }
        Bitmap memeoryBitmap=MemeoryCacheUtils.INSTANCE.getCache(url);
        // A memory hit still goes through setImage, so it is shown on the UI thread after the tag
        // check.
        if(memeoryBitmap!=null){
            setImage(BitmapUtils.toRoundBitmap(memeoryBitmap),target,url);
            return;
        }
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // If another task already has this URL in flight, this task returns at once and
                // this view keeps its placeholder.
                if(pendingReqeust.contains(url)){
                    return;
                }
                // Marks the URL as in flight. It is cleared by setImage after a result or by the
                // failure callback, so a later call can try again.
                pendingReqeust.add(url);
                Bitmap diskBitmap= DiskCacheUtils.INSTANCE.getImageCache(url);
                if(diskBitmap!=null){

                    setImage(BitmapUtils.toRoundBitmap(diskBitmap),target,url);
                    return;
                }
                // downloadCacheImage checks memory and disk once more before it goes to the
                // network. On success the bitmap is rounded before it is handed to setImage.
                downloadCacheImage(url, new NetworkCacheUtils.DownloadCallback() {
                    @Override
                    public void success(Bitmap bitmap) {
                        setImage(BitmapUtils.toRoundBitmap(bitmap),target,url);
                    }

                    @Override
                    public void failure(String message) {
                        pendingReqeust.remove(url);
                    }
                });
            }
        });



    }
    /**
     * Shows the image unscaled, with the error bitmap as the placeholder.
     */
    public void loadImage(Context context, final String url, ImageView imageView){
        final WeakReference<ImageView> target=new WeakReference<ImageView>(imageView);
        target.get().setTag(R.id.imageload_url,url);
        target.get().setImageBitmap(getDefualtImage(context));
        if(TextUtils.isEmpty(url)){
            return;
        }
        Bitmap memeoryBitmap=MemeoryCacheUtils.INSTANCE.getCache(url);
        // A memory hit is set directly on the calling thread without setImage, so the pending set
        // is not touched.
        if(memeoryBitmap!=null){
            target.get().setImageBitmap(memeoryBitmap);
            return;
        }
        threadPoolExecutor .execute(new Runnable() {
            @Override
            public void run() {
                if(pendingReqeust.contains(url)){
                    return;
                }
                pendingReqeust.add(url);
                Bitmap diskBitmap= DiskCacheUtils.INSTANCE.getImageCache(url);
                if(diskBitmap!=null){

                    setImage(diskBitmap,target,url);
                    return;
                }
                downloadCacheImage(url, new NetworkCacheUtils.DownloadCallback() {
                    @Override
                    public void success(Bitmap bitmap) {
                        setImage(bitmap,target,url);
                    }

                    @Override
                    public void failure(String message) {
                        pendingReqeust.remove(url);
                    }
                });

            }
        });
    }
    /**
     * resizeWidth and resizeHeight are in dp. The placeholder, the memory hit, the disk hit and
     * the downloaded bitmap are all scaled to that box by toReizeBitmap.
     */
    public void loadImage(final Context context, final String url, ImageView imageView, final int resizeWidth, final int resizeHeight){
        final WeakReference<ImageView> target=new WeakReference<ImageView>(imageView);
        target.get().setTag(R.id.imageload_url,url);
        target.get().setImageBitmap(toReizeBitmap(context,getDefualtImage(context),resizeWidth,resizeHeight));
        if(TextUtils.isEmpty(url)){
            return;
        }
        Bitmap memeoryBitmap=MemeoryCacheUtils.INSTANCE.getCache(url);
        if(memeoryBitmap!=null){
            target.get().setImageBitmap(toReizeBitmap(context,memeoryBitmap,resizeWidth,resizeHeight));
            return;
        }
        threadPoolExecutor .execute(new Runnable() {
            @Override
            public void run() {
                if(pendingReqeust.contains(url)){
                    return;
                }
                pendingReqeust.add(url);
                Bitmap diskBitmap= DiskCacheUtils.INSTANCE.getImageCache(url);
                if(diskBitmap!=null){
                    setImage(toReizeBitmap(context,diskBitmap,resizeWidth,resizeHeight),target,url);
                    return;
                }
                downloadCacheImage(url, new NetworkCacheUtils.DownloadCallback() {
                    @Override
                    public void success(Bitmap bitmap) {
                        setImage(toReizeBitmap(context,bitmap,resizeWidth,resizeHeight),target,url);
                    }

                    @Override
                    public void failure(String message) {
                        pendingReqeust.remove(url);
                    }
                });

            }
        });
    }
    //加载聊天中使用的图片
    public void loadChatImage(Context context, final String url, ImageView imageView, final boolean isSend){

        // Shows the image inside a chat bubble; isSend chooses which bubble bitmap toChatBitmap
        // uses as the mask.
        final WeakReference<ImageView> target=new WeakReference<ImageView>(imageView);
        target.get().setTag(R.id.imageload_url,url);
        target.get().setImageBitmap(toChatBitmap(context,getDefualtImage(context),isSend));
        if(TextUtils.isEmpty(url)){
            return;
        }
        Bitmap memeoryBitmap=MemeoryCacheUtils.INSTANCE.getCache(url);
        if(memeoryBitmap!=null){
            target.get().setImageBitmap(toChatBitmap(context,memeoryBitmap,isSend));
            return;
        }
        // Only http or https URLs go to the pool. Any other string is taken as a local path.
        if(url.startsWith("https://")||url.startsWith("http://")){
            threadPoolExecutor .execute(new Runnable() {
                @Override
                public void run() {
                    if(pendingReqeust.contains(url)){
                        return;
                    }
                    pendingReqeust.add(url);
                    Bitmap diskBitmap= DiskCacheUtils.INSTANCE.getImageCache(url);
                    if(diskBitmap!=null){
                        setImage(toChatBitmap(context,diskBitmap,isSend),target,url);
                        return;
                    }
                    downloadCacheImage(url, new NetworkCacheUtils.DownloadCallback() {
                        @Override
                        public void success(Bitmap bitmap) {
                            setImage(toChatBitmap(context,bitmap,isSend),target,url);
                        }

                        @Override
                        public void failure(String message) {
                            pendingReqeust.remove(url);
                        }
                    });

                }
            });
        }else{
            // The local branch decodes on the calling thread, caches the result under the path and
            // shows it without setImage or the pending set. A null result leaves the bubble-shaped
            // placeholder.
            Bitmap bitmap= BitmapUtils.compressBitmap(url);
            if(bitmap!=null){
                MemeoryCacheUtils.INSTANCE.addCache(url,bitmap);
                target.get().setImageBitmap(toChatBitmap(context,bitmap,isSend));
            }
        }

    }
    /**
     * Shows a frame image for a remote video, scaled to a fixed 200x100 dp box.
     */
    public void loadNetVideoImage(final Context context, final String url, ImageView imageView){

        final WeakReference<ImageView> target=new WeakReference<ImageView>(imageView);
        target.get().setTag(R.id.imageload_url,url);
        target.get().setImageBitmap(toReizeBitmap(context,getDefualtImage(context),200,100));
        if(TextUtils.isEmpty(url)){
            return;
        }
        // Appends a fixed suffix to the video URL; for example "…/a.mp4" becomes
        // "…/a.mp4?vframe/jpg/offset/0/w/200". The memory lookup and the download use this derived
        // URL, while the disk lookup, the pending set and the view tag use the plain url.
        final String   firstFrameUrl = url + "?vframe/jpg/offset/0/w/200";
        Bitmap memeoryBitmap=MemeoryCacheUtils.INSTANCE.getCache(firstFrameUrl);
        if(memeoryBitmap!=null){
            // Passing the plain url, and not firstFrameUrl, keeps the tag check in setImage
            // matching the tag set above.
            setImage(toReizeBitmap(context,memeoryBitmap,200,100),target,url);
            return;
        }
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {

                if(pendingReqeust.contains(url)){
                    return;
                }
                pendingReqeust.add(url);
                Bitmap diskBitmap= DiskCacheUtils.INSTANCE.getImageCache(url);
                if(diskBitmap!=null){

                    setImage(toReizeBitmap(context,diskBitmap,200,100),target,url);
                    return;
                }
                // The download uses firstFrameUrl, but the result is posted with url, the key the
                // view was tagged with.
                downloadCacheImage(firstFrameUrl, new NetworkCacheUtils.DownloadCallback() {
                    @Override
                    public void success(Bitmap bitmap) {
                        setImage(toReizeBitmap(context,bitmap,200,100),target,url);
                    }

                    @Override
                    public void failure(String message) {
                        pendingReqeust.remove(url);
                    }
                });
            }
        });



    }
    //加载聊天中使用的图片
    public void loadChatAppletImage(Context context, final String url, ImageView imageView){

        // Applet images are scaled to 50x50 dp on every path, and the rounded applet drawable is
        // the placeholder.
        final WeakReference<ImageView> target=new WeakReference<ImageView>(imageView);
        target.get().setTag(R.id.imageload_url,url);
        target.get().setImageBitmap(toReizeBitmap(context,getDefualtAppletImage(context),50,50));
        if(TextUtils.isEmpty(url)){
            return;
        }
        Bitmap memeoryBitmap=MemeoryCacheUtils.INSTANCE.getCache(url);
        if(memeoryBitmap!=null){
            target.get().setImageBitmap(toReizeBitmap(context,memeoryBitmap,50,50));
            return;
        }

            threadPoolExecutor .execute(new Runnable() {
                @Override
                public void run() {
                    if(pendingReqeust.contains(url)){
                        return;
                    }
                    pendingReqeust.add(url);
                    Bitmap diskBitmap= DiskCacheUtils.INSTANCE.getImageCache(url);
                    if(diskBitmap!=null){
                        setImage(toReizeBitmap(context,diskBitmap,50,50),target,url);
                        return;
                    }
                    downloadCacheImage(url, new NetworkCacheUtils.DownloadCallback() {
                        @Override
                        public void success(Bitmap bitmap) {
                            setImage(toReizeBitmap(context,bitmap,50,50),target,url);
                        }

                        @Override
                        public void failure(String message) {
                            pendingReqeust.remove(url);
                        }
                    });

                }
            });

    }
    //异步加载视频的首帧
    public void loadVideoFirstFrameImage(final Context context, final String videoUrl, ImageView imageView, final boolean isSend){

        // Shows a video frame in a chat bubble; the video URL is the key for both caches, the
        // pending set and the tag.
        final WeakReference<ImageView> target=new WeakReference<ImageView>(imageView);
        target.get().setTag(R.id.imageload_url,videoUrl);
        target.get().setImageBitmap(toChatBitmap(context,getDefualtImage(context),isSend));
        if(TextUtils.isEmpty(videoUrl)){
            return;
        }
        Bitmap memeoryBitmap=MemeoryCacheUtils.INSTANCE.getCache(videoUrl);
        if(memeoryBitmap!=null){
            setImage(toChatBitmap(context,memeoryBitmap,isSend),target,videoUrl);
            return;
        }
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(pendingReqeust.contains(videoUrl)){
                    return;
                }
                pendingReqeust.add(videoUrl);
                Bitmap diskBitmap=DiskCacheUtils.INSTANCE.getImageCache(videoUrl);
                if(diskBitmap!=null){
                    setImage(toChatBitmap(context,diskBitmap,isSend),target,videoUrl);
                    return;
                }
                // On a cache miss the frame is taken from the remote video by the helper in the
                // app utils package and not through downloadCacheImage.
                Bitmap bitmap=com.dordevo.wechatc.utils.app.BitmapUtils.getNetVideoBitmap(videoUrl);
                if(bitmap!=null){
                    // The unwrapped frame goes into memory and, compressed as JPEG at quality 100,
                    // into the image disk cache. Later calls then hit a cache before they extract
                    // again.
                    MemeoryCacheUtils.INSTANCE.addCache(videoUrl,bitmap);
                    ByteArrayOutputStream ostream=new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                    DiskCacheUtils.INSTANCE.addCache(videoUrl,ostream.toByteArray(), DiskCacheUtils.DiskCacheType.IMAGE);
                    setImage(toChatBitmap(context,bitmap,isSend),target,videoUrl);
                }else{
                    // With no frame, the URL leaves the pending set so a later call can retry, and
                    // the view keeps its placeholder.
                    pendingReqeust.remove(videoUrl);
                }

            }
        });


    }
    /**
     * Bubble backgrounds are decoded once, when the enum is set up. toChatBitmap draws them as
     * NinePatch, so the drawables need nine-patch chunk data. When isSend is true, chatLeftBitmap
     * is used.
     */
    private Bitmap chatLeftBitmap=BitmapFactory.decodeResource(App.getInstance().getBaseContext().getResources(),R.drawable.chat_left_file);
    private Bitmap chatRightBitmap=BitmapFactory.decodeResource(App.getInstance().getBaseContext().getResources(), R.drawable.chat_right_file);
    /**
     * Posts to the UI thread. The bitmap is shown only if it is non-null, the view has not been
     * collected, and the view's tag still equals url. For example, a list row tagged with A and
     * then rebound to B ignores A's late result because its tag is B.
     */
    private void setImage(final Bitmap bitmap, final WeakReference<ImageView> target, final String url){

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bitmap!=null&&target.get()!=null&&TextUtils.equals((CharSequence)target.get().getTag(R.id.imageload_url),url)){
                    target.get().setImageBitmap(bitmap);
                }
                // The URL leaves the pending set once its load has ended, shown or not.
                pendingReqeust.remove(url);

            }
        });
    }


    //下载高清图像
    public void downloadCacheHdHeadImage(String url,NetworkCacheUtils.DownloadCallback downloadCallback){

        try{
            // Replaces everything after the last slash with "0", so ".../head/132" becomes
            // ".../head/0". A null URL or one with no slash throws inside the try; the exception
            // is swallowed and the callback is never called.
            url = url.substring(0,url.lastIndexOf("/"))+"/0";
            downloadCacheImage(url,downloadCallback);
        }catch (Exception e){

        }

    }
    public   String getImageCachePath(String url){

        // Image cache paths are keyed by the full URL.
        return  DiskCacheUtils.INSTANCE.getCachePath(url, DiskCacheUtils.DiskCacheType.IMAGE);
    }
    /**
     * Voice content is a name relative to the two domains. The method returns the path cached
     * under the first domain, or else the one under the second, or whatever DiskCacheUtils returns
     * when neither is cached.
     */
    public   String getVoideCachePath(String content){
        String voidUrl = URL_VOID_DOMAIN+content;
        String qiNiuUrl = URL_QINIU_DOMAIN+content;

        String path = DiskCacheUtils.INSTANCE.getCachePath(voidUrl, DiskCacheUtils.DiskCacheType.VOICE);
        if(TextUtils.isEmpty(path)){
            path = DiskCacheUtils.INSTANCE.getCachePath(qiNiuUrl, DiskCacheUtils.DiskCacheType.VOICE);
        }


        return path;
    }
    public   String getFileCachePath(String content){

        // The FILE cache is keyed by the content string as given, with no domain prefix.
        String path = DiskCacheUtils.INSTANCE.getCachePath(content, DiskCacheUtils.DiskCacheType.FILE);
        if(TextUtils.isEmpty(path)){
            path = DiskCacheUtils.INSTANCE.getCachePath(content, DiskCacheUtils.DiskCacheType.FILE);
        }

        return path;
    }
    /**
     * Looks in memory first and then on disk. On a cache hit both success overloads are called
     * synchronously on the caller's thread, the bitmap first and then the URL. On a miss the
     * callback is passed to NetworkCacheUtils with the IMAGE cache type.
     */
    public void downloadCacheImage(String url,NetworkCacheUtils.DownloadCallback downloadCallback){

        Bitmap bitmap=MemeoryCacheUtils.INSTANCE.getCache(url);
        if(bitmap==null){
            bitmap=DiskCacheUtils.INSTANCE.getImageCache(url);
        }
        if(bitmap==null){
            NetworkCacheUtils.INSTANCE.dowload(url,downloadCallback, DiskCacheUtils.DiskCacheType.IMAGE);

        }else{
            downloadCallback.success(bitmap);
            downloadCallback.success(url);
        }

    }
    /**
     * Opened writable while the enum is set up and kept open for its lifetime. Voice downloads add
     * rows to its "voice" table.
     */
    private SQLiteDatabase configDb = new ConfigDataBase(App.getInstance(),"config.db").getWritableDatabase();
    /**
     * Only the cache entry under the first domain counts as a hit, and a hit calls success with
     * that URL without adding a database row. A miss downloads from the first domain and falls
     * back to the second.
     */
    public void downloadCacheVoice(final String content, final NetworkCacheUtils.DownloadCallback callback){
        final String voidUrl = URL_VOID_DOMAIN+content;
        final String qiNiu = URL_QINIU_DOMAIN+content;

        String path = DiskCacheUtils.INSTANCE.getCachePath(voidUrl, DiskCacheUtils.DiskCacheType.VOICE);
        if(TextUtils.isEmpty(path)){
            NetworkCacheUtils.INSTANCE.dowload(voidUrl, new NetworkCacheUtils.DownloadCallback() {
                @Override
                public void success(String url) {

                    // After a download, the cached file is opened with MediaPlayer only to read
                    // its duration in milliseconds. The player is released at once and a row is
                    // stored, keyed by content and not by the URL, so both domains record under
                    // the same name.
                    String cachePath =  DiskCacheUtils.INSTANCE.getCachePath(url,DiskCacheUtils.DiskCacheType.VOICE);
                    if(cachePath!=null && !cachePath.isEmpty()){
                        MediaPlayer mediaPlayer = MediaPlayer.create(App.getInstance(), Uri.parse(cachePath));
                        if(mediaPlayer!=null){
                            int duration = mediaPlayer.getDuration();
                            mediaPlayer.release();
                            ContentValues values = new ContentValues();
                            values.put("duration",duration);
                            values.put("voicePath",content);
                            configDb.insert("voice",null,values);

                        }


                    }

                    // Success is reported even when there is no cache path or MediaPlayer.create
                    // returned null, in which case no row is written.
                    callback.success(url);
                }

                @Override
                public void failure(String message) {

                    // Fallback download from the second domain, with the same duration bookkeeping
                    // as the first.
                    NetworkCacheUtils.INSTANCE.dowload(qiNiu, new NetworkCacheUtils.DownloadCallback() {
                        @Override
                        public void success(String url) {

                            String cachePath =  DiskCacheUtils.INSTANCE.getCachePath(url,DiskCacheUtils.DiskCacheType.VOICE);
                            if(cachePath!=null && !cachePath.isEmpty()){
                                MediaPlayer mediaPlayer = MediaPlayer.create(App.getInstance(), Uri.parse(cachePath));
                                if(mediaPlayer!=null){
                                    int duration = mediaPlayer.getDuration();
                                    mediaPlayer.release();
                                    ContentValues values = new ContentValues();
                                    values.put("duration",duration);
                                    values.put("voicePath",content);
                                    configDb.insert("voice",null,values);

                                }


                            }

                            callback.success(url);
                        }

                        @Override
                        public void failure(String message) {
                            // When both domains fail, only the second download's message reaches
                            // the caller.
                            callback.failure(message);
                        }
                    }, DiskCacheUtils.DiskCacheType.VOICE);

                }
            }, DiskCacheUtils.DiskCacheType.VOICE);

        }else{
            callback.success(voidUrl);
        }


    }
    public void downloadCacheVideo(final String url, NetworkCacheUtils.DownloadCallback callback){

        // A cached video reports success synchronously with the same URL; otherwise the caller's
        // callback goes to NetworkCacheUtils unchanged, with the VIDEO type.
        String path = DiskCacheUtils.INSTANCE.getCachePath(url, DiskCacheUtils.DiskCacheType.VIDEO);
        if(TextUtils.isEmpty(path)){
            NetworkCacheUtils.INSTANCE.dowload(url,callback, DiskCacheUtils.DiskCacheType.VIDEO);
        }else{
            callback.success(url);
        }


    }

    public void downloadCacheFile(String url, NetworkCacheUtils.DownloadCallback callback){
        // Same cache-or-download flow as downloadCacheVideo, using the FILE cache type.
        String path = DiskCacheUtils.INSTANCE.getCachePath(url, DiskCacheUtils.DiskCacheType.FILE);
        if(TextUtils.isEmpty(path)){
            NetworkCacheUtils.INSTANCE.dowload(url,callback, DiskCacheUtils.DiskCacheType.FILE);
        }else{
            callback.success(url);
        }

    }
    /**
     * Fits the image into a square box of 150 dp per side with at least 40 dp per side, then masks
     * it with the bubble. Where dp2px gives 150 and 40: 600x300 goes to 150x75; 30x600 first goes
     * up to 150x3000, then down to 7.5x150, and the minimum widens it to 40x150, which changes its
     * aspect ratio.
     */
    private Bitmap toChatBitmap(Context context,Bitmap bitmap, boolean isSend){
        int width = DensityUtils.dp2px(context, 150);
        int minWidth = DensityUtils.dp2px(context, 40);
        int newWidth;
        int newHeight;
        Bitmap backBitmap;
        if(isSend){
            backBitmap = chatLeftBitmap;
        }else{
            backBitmap = chatRightBitmap;
        }
        // Doubles keep fractional sizes between the scaling steps; they are truncated to int only
        // at the end.
        double srcWidth = bitmap.getWidth();
        double srcHeight = bitmap.getHeight();
        // The first two steps scale up until neither side is below the box, and the last two scale
        // down until neither side is above it. This order leaves the longer side equal to the box.
        if(srcHeight<width){
            srcWidth = srcWidth*width/srcHeight;
            srcHeight = width;
        }
        if(srcWidth<width){
            srcHeight = srcHeight*width/srcWidth;
            srcWidth = width;
        }
        if(srcHeight>width){
            srcWidth = srcWidth*width/srcHeight;
            srcHeight = width;
        }
        if(srcWidth>width){
            srcHeight = srcHeight*width/srcWidth;
            srcWidth = width;
        }
        // Each side is clamped to the minimum on its own, so a very thin image is stretched
        // instead of scaled evenly.
        newWidth = (int)(srcWidth<minWidth?minWidth:srcWidth);
        newHeight = (int)(srcHeight<minWidth?minWidth:srcHeight);
        // ARGB_8888 keeps the alpha channel that the SRC_IN mask below depends on.
        Bitmap output = Bitmap.createBitmap(newWidth,newHeight, Bitmap.Config.ARGB_8888);
        Canvas  canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, newWidth, newHeight);
        paint.setAntiAlias(true);
        // The bubble is stretched over the whole output first, so its opaque area sets the shape.
        NinePatch npBitmap = new NinePatch(backBitmap, backBitmap.getNinePatchChunk(), null);
        npBitmap.draw(canvas, rect);
        // With SRC_IN the image is kept only where the bubble already drew, and it takes the
        // bubble's alpha, so the photo shows in the bubble's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);
        return output;
    }
    /**
     * Scales the bitmap to a box given in dp. Each axis gets its own factor, from MathUtils.div of
     * the target and the source size, so the aspect ratio is not kept. The filter flag is false,
     * so no bilinear filtering is used.
     */
    private Bitmap toReizeBitmap(Context context, Bitmap bitmap, int resizeWidth, int resizeHeight){
        int width = DensityUtils.dp2px(context, resizeWidth);
        int height = DensityUtils.dp2px(context, resizeHeight);
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();

        float scaleWigth,scaleHeight;
        if(bitmapWidth>=width){
            scaleWigth = MathUtils.div(width,bitmapWidth);
        }else {
            scaleWigth = MathUtils.div(width,bitmapWidth);
        }

        if(bitmapHeight>=height){
            scaleHeight = MathUtils.div(height,bitmapHeight);
        }else{
            scaleHeight = MathUtils.div(height,bitmapHeight);
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWigth,scaleHeight);
        // createBitmap applies the matrix to the whole source, so the result's size comes from the
        // source size times the two scale factors.
        return Bitmap.createBitmap(bitmap, 0, 0,bitmapWidth, bitmapHeight, matrix, false);


    }


}

/*
 * Turns chat text that contains emoticon codes into styled text in which each recognised code is
 * drawn as a small image. A static initializer fills one insertion-ordered map from code strings
 * (bracketed Chinese names, slash codes and a few bracketed English names) to drawable resource
 * ids, and copies only the Chinese names into a list. getDrawable and getBitmap look codes up in
 * that map and keep loaded images in static caches, reading the screen density lazily on the first
 * call. replaceEmoticon scans text one character at a time, checks substrings that start at each
 * '[' or '/' against the map through getDrawable, and places an ImageSpan over each match.
 */
package com.dordevo.wechatc.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.dordevo.wechatc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holds only static members, so all of its state is class-level, shared by every caller, and
 * filled once when the class is first loaded.
 */
public class EmoticonUtils {  
	  
    /** 表情图片名称对照表*/ 
    public static final LinkedHashMap<String, Integer> sQqEmoticonHashMap;  
    /**
     * Filled from the map's keys before the slash and English codes are added, so it holds just
     * the bracketed Chinese names in insertion order; later puts into the map do not change it.
     */
    public static final ArrayList<String> sQqEmoticonList;  
      
    /** 表情图片的缓存*/
    public static final HashMap<String, Drawable> emoticonHashMap;  
    /**
     * Keyed by the same code strings as the drawable cache; getBitmap reads it before it decodes
     * anything.
     */
    public static final HashMap<String, Bitmap> emoticonBitmapHashMap;  
    /** 密度，用来调整图片尺寸*/
    private static float density;  
      
    static{   
          
        // LinkedHashMap keeps insertion order, which is why the list built below comes out in the
        // same order as these puts.
        sQqEmoticonHashMap = new LinkedHashMap<String, Integer>();  
        sQqEmoticonList = new ArrayList<String>();  
          
        // Local copies of the first seven resource ids, reused further down so that the bracketed
        // names and their slash codes point at the same images.
        int fuck1=R.drawable.fuck1 ,fuck2=R.drawable.fuck2,fuck3=R.drawable.fuck3,fuck4=R.drawable.fuck4,fuck5=R.drawable.fuck5,fuck6=R.drawable.fuck6,fuck7=R.drawable.fuck7;
        // Each bracketed Chinese name maps to one image resource, and the resource number rises
        // with each line. The slash and English codes later reuse these same ids, so one image can
        // be reached through several codes.
        sQqEmoticonHashMap.put("[微笑]",fuck1);  
        sQqEmoticonHashMap.put("[撇嘴]", fuck2);  
        sQqEmoticonHashMap.put("[色]", fuck3);  
        sQqEmoticonHashMap.put("[发呆]", fuck4);  
        sQqEmoticonHashMap.put("[得意]", fuck5);  
        sQqEmoticonHashMap.put("[流泪]", fuck6);  
        sQqEmoticonHashMap.put("[害羞]", fuck7);  
		sQqEmoticonHashMap.put("[闭嘴]", R.drawable.fuck8);
		sQqEmoticonHashMap.put("[睡]", R.drawable.fuck9);
		sQqEmoticonHashMap.put("[大哭]", R.drawable.fuck10);
		sQqEmoticonHashMap.put("[尴尬]", R.drawable.fuck11);
		sQqEmoticonHashMap.put("[发怒]", R.drawable.fuck12);
		sQqEmoticonHashMap.put("[调皮]", R.drawable.fuck13);
		sQqEmoticonHashMap.put("[呲牙]", R.drawable.fuck14);
		sQqEmoticonHashMap.put("[惊讶]", R.drawable.fuck15);
		sQqEmoticonHashMap.put("[难过]", R.drawable.fuck16);
		sQqEmoticonHashMap.put("[酷]", R.drawable.fuck17);
		sQqEmoticonHashMap.put("[冷汗]", R.drawable.fuck18);
		sQqEmoticonHashMap.put("[抓狂]", R.drawable.fuck19);
		sQqEmoticonHashMap.put("[吐]", R.drawable.fuck20);
		sQqEmoticonHashMap.put("[偷笑]", R.drawable.fuck21);
		sQqEmoticonHashMap.put("[愉快]", R.drawable.fuck22);
		sQqEmoticonHashMap.put("[白眼]", R.drawable.fuck23);
		sQqEmoticonHashMap.put("[傲慢]", R.drawable.fuck24);
		sQqEmoticonHashMap.put("[饥饿]", R.drawable.fuck25);
		sQqEmoticonHashMap.put("[困]", R.drawable.fuck26);
		sQqEmoticonHashMap.put("[惊恐]", R.drawable.fuck27);
		sQqEmoticonHashMap.put("[流汗]", R.drawable.fuck28);
		sQqEmoticonHashMap.put("[憨笑]", R.drawable.fuck29);
		sQqEmoticonHashMap.put("[悠闲]", R.drawable.fuck30);
		sQqEmoticonHashMap.put("[奋斗]", R.drawable.fuck31);
		sQqEmoticonHashMap.put("[咒骂]", R.drawable.fuck32);
		sQqEmoticonHashMap.put("[疑问]", R.drawable.fuck33);
		sQqEmoticonHashMap.put("[嘘]", R.drawable.fuck34);
		sQqEmoticonHashMap.put("[晕]", R.drawable.fuck35);
		sQqEmoticonHashMap.put("[疯了]", R.drawable.fuck36);
		sQqEmoticonHashMap.put("[衰]", R.drawable.fuck37);
		sQqEmoticonHashMap.put("[骷髅]", R.drawable.fuck38);
		sQqEmoticonHashMap.put("[敲打]", R.drawable.fuck39);
		sQqEmoticonHashMap.put("[再见]", R.drawable.fuck40);
		sQqEmoticonHashMap.put("[擦汗]", R.drawable.fuck41);
		sQqEmoticonHashMap.put("[抠鼻]", R.drawable.fuck42);
		sQqEmoticonHashMap.put("[鼓掌]", R.drawable.fuck43);
		sQqEmoticonHashMap.put("[糗大了]", R.drawable.fuck44);
		sQqEmoticonHashMap.put("[坏笑]", R.drawable.fuck45);
		sQqEmoticonHashMap.put("[左哼哼]", R.drawable.fuck46);
		sQqEmoticonHashMap.put("[右哼哼]", R.drawable.fuck47);
		sQqEmoticonHashMap.put("[哈欠]", R.drawable.fuck48);
		sQqEmoticonHashMap.put("[鄙视]", R.drawable.fuck49);
		sQqEmoticonHashMap.put("[委屈]", R.drawable.fuck50);
		sQqEmoticonHashMap.put("[快哭了]", R.drawable.fuck51);
		sQqEmoticonHashMap.put("[阴险]", R.drawable.fuck52);
		sQqEmoticonHashMap.put("[亲亲]", R.drawable.fuck53);
		sQqEmoticonHashMap.put("[吓]", R.drawable.fuck54);
		sQqEmoticonHashMap.put("[可怜]", R.drawable.fuck55);
		sQqEmoticonHashMap.put("[菜刀]", R.drawable.fuck56);
		sQqEmoticonHashMap.put("[西瓜]", R.drawable.fuck57);
		sQqEmoticonHashMap.put("[啤酒]", R.drawable.fuck58);
		sQqEmoticonHashMap.put("[篮球]", R.drawable.fuck59);
		sQqEmoticonHashMap.put("[乒乓]", R.drawable.fuck60);
		sQqEmoticonHashMap.put("[咖啡]", R.drawable.fuck61);
		sQqEmoticonHashMap.put("[饭]", R.drawable.fuck62);
		sQqEmoticonHashMap.put("[猪头]", R.drawable.fuck63);
		sQqEmoticonHashMap.put("[玫瑰]", R.drawable.fuck64);
		sQqEmoticonHashMap.put("[凋谢]", R.drawable.fuck65);
		sQqEmoticonHashMap.put("[嘴唇]", R.drawable.fuck66);
		sQqEmoticonHashMap.put("[爱心]", R.drawable.fuck67);
		sQqEmoticonHashMap.put("[心碎]", R.drawable.fuck68);
		sQqEmoticonHashMap.put("[蛋糕]", R.drawable.fuck69);
		sQqEmoticonHashMap.put("[闪电]", R.drawable.fuck70);
		sQqEmoticonHashMap.put("[炸弹]", R.drawable.fuck71);
		sQqEmoticonHashMap.put("[刀]", R.drawable.fuck72);
		sQqEmoticonHashMap.put("[足球]", R.drawable.fuck73);
		sQqEmoticonHashMap.put("[瓢虫]", R.drawable.fuck74);
		sQqEmoticonHashMap.put("[便便]", R.drawable.fuck75);
		sQqEmoticonHashMap.put("[月亮]", R.drawable.fuck76);
		sQqEmoticonHashMap.put("[太阳]", R.drawable.fuck77);
		sQqEmoticonHashMap.put("[礼物]", R.drawable.fuck78);
		sQqEmoticonHashMap.put("[拥抱]", R.drawable.fuck79);
		sQqEmoticonHashMap.put("[强]", R.drawable.fuck80);
		sQqEmoticonHashMap.put("[弱]", R.drawable.fuck81);
		sQqEmoticonHashMap.put("[握手]", R.drawable.fuck82);
		sQqEmoticonHashMap.put("[胜利]", R.drawable.fuck83);
		sQqEmoticonHashMap.put("[抱拳]", R.drawable.fuck84);
		sQqEmoticonHashMap.put("[勾引]", R.drawable.fuck85);
		sQqEmoticonHashMap.put("[拳头]", R.drawable.fuck86);
		sQqEmoticonHashMap.put("[差劲]", R.drawable.fuck87);
		sQqEmoticonHashMap.put("[爱你]", R.drawable.fuck88);
		sQqEmoticonHashMap.put("[NO]", R.drawable.fuck89);
		sQqEmoticonHashMap.put("[OK]", R.drawable.fuck90);
		sQqEmoticonHashMap.put("[爱情]", R.drawable.fuck91);
		sQqEmoticonHashMap.put("[飞吻]", R.drawable.fuck92);
		sQqEmoticonHashMap.put("[跳跳]", R.drawable.fuck93);
		sQqEmoticonHashMap.put("[发抖]", R.drawable.fuck94);
		sQqEmoticonHashMap.put("[怄火]", R.drawable.fuck95);
		sQqEmoticonHashMap.put("[转圈]", R.drawable.fuck96);
		sQqEmoticonHashMap.put("[磕头]", R.drawable.fuck97);
		sQqEmoticonHashMap.put("[回头]", R.drawable.fuck98);
		sQqEmoticonHashMap.put("[跳绳]", R.drawable.fuck99);
		sQqEmoticonHashMap.put("[投降]", R.drawable.fuck100);
		sQqEmoticonHashMap.put("[激动]", R.drawable.fuck101);
		sQqEmoticonHashMap.put("[乱舞]", R.drawable.fuck102);
		sQqEmoticonHashMap.put("[献吻]", R.drawable.fuck103);
		sQqEmoticonHashMap.put("[左太极]", R.drawable.fuck104);
		sQqEmoticonHashMap.put("[右太极]", R.drawable.fuck105);
		sQqEmoticonHashMap.put("[嘿哈]", R.drawable.fuck106);
		sQqEmoticonHashMap.put("[奸笑]", R.drawable.fuck107);
		sQqEmoticonHashMap.put("[捂脸]", R.drawable.fuck108);
		sQqEmoticonHashMap.put("[机智]", R.drawable.fuck109);
		sQqEmoticonHashMap.put("[耶]", R.drawable.fuck110);
		sQqEmoticonHashMap.put("[皱眉]", R.drawable.fuck111);
        // This copy is taken before the alternative codes are put, so the list leaves them out;
        // moving this line further down would add the slash and English codes to the list.
        sQqEmoticonList.addAll(sQqEmoticonHashMap.keySet());  
        
        // Each slash code maps to the same resource as the Chinese name at the same position
        // above; for example, "/::)" shares fuck1 with "[微笑]". These codes run up to fuck105 only.
        sQqEmoticonHashMap.put("/::)", fuck1);
		sQqEmoticonHashMap.put("/::~", fuck2);
		sQqEmoticonHashMap.put("/::B", fuck3);
		sQqEmoticonHashMap.put("/::|", fuck4);
		sQqEmoticonHashMap.put("/:8-)", fuck5);
		sQqEmoticonHashMap.put("/::<", fuck6);
		sQqEmoticonHashMap.put("/::$", fuck7);
		sQqEmoticonHashMap.put("/::X", R.drawable.fuck8);
		sQqEmoticonHashMap.put("/::Z", R.drawable.fuck9);
		sQqEmoticonHashMap.put("/::'(",R.drawable.fuck10);
		sQqEmoticonHashMap.put("/::-|", R.drawable.fuck11);
		sQqEmoticonHashMap.put("/::@", R.drawable.fuck12);
		sQqEmoticonHashMap.put("/::P", R.drawable.fuck13);
		sQqEmoticonHashMap.put("/::D", R.drawable.fuck14);
		sQqEmoticonHashMap.put("/::O", R.drawable.fuck15);
		sQqEmoticonHashMap.put("/::(", R.drawable.fuck16);
		sQqEmoticonHashMap.put("/::+", R.drawable.fuck17);
		sQqEmoticonHashMap.put("/:--b", R.drawable.fuck18);
		sQqEmoticonHashMap.put("/::Q", R.drawable.fuck19);
		sQqEmoticonHashMap.put("/::T", R.drawable.fuck20);
		sQqEmoticonHashMap.put("/:,@P", R.drawable.fuck21);
		sQqEmoticonHashMap.put("/:,@-D", R.drawable.fuck22);
		sQqEmoticonHashMap.put("/::d", R.drawable.fuck23);
		sQqEmoticonHashMap.put("/:,@o", R.drawable.fuck24);
		sQqEmoticonHashMap.put("/::g", R.drawable.fuck25);
		sQqEmoticonHashMap.put("/:|-)", R.drawable.fuck26);
		sQqEmoticonHashMap.put("/::!", R.drawable.fuck27);
		sQqEmoticonHashMap.put("/::L", R.drawable.fuck28);
		sQqEmoticonHashMap.put("/::>", R.drawable.fuck29);
		sQqEmoticonHashMap.put("/::,@", R.drawable.fuck30);
		sQqEmoticonHashMap.put("/:,@f", R.drawable.fuck31);
		sQqEmoticonHashMap.put("/::-S", R.drawable.fuck32);
		sQqEmoticonHashMap.put("/:?", R.drawable.fuck33);
		sQqEmoticonHashMap.put("/:,@x", R.drawable.fuck34);
		sQqEmoticonHashMap.put("/:,@@", R.drawable.fuck35);
		sQqEmoticonHashMap.put("/::8", R.drawable.fuck36);
		sQqEmoticonHashMap.put("/:,@!", R.drawable.fuck37);
		sQqEmoticonHashMap.put("/:!!!", R.drawable.fuck38);
		sQqEmoticonHashMap.put("/:xx", R.drawable.fuck39);
		sQqEmoticonHashMap.put("/:bye", R.drawable.fuck40);
		sQqEmoticonHashMap.put("/:wipe", R.drawable.fuck41);
		sQqEmoticonHashMap.put("/:dig", R.drawable.fuck42);
		sQqEmoticonHashMap.put("/:handclap", R.drawable.fuck43);
		sQqEmoticonHashMap.put("/:&-(", R.drawable.fuck44);
		sQqEmoticonHashMap.put("/:B-)", R.drawable.fuck45);
		sQqEmoticonHashMap.put("/:<@", R.drawable.fuck46);
		sQqEmoticonHashMap.put("/:@>", R.drawable.fuck47);
		sQqEmoticonHashMap.put("/::-O", R.drawable.fuck48);
		sQqEmoticonHashMap.put("/:>-|", R.drawable.fuck49);
		sQqEmoticonHashMap.put("/:P-(", R.drawable.fuck50);
		sQqEmoticonHashMap.put("/::'|", R.drawable.fuck51);
		sQqEmoticonHashMap.put("/:X-)", R.drawable.fuck52);
		sQqEmoticonHashMap.put("/::*", R.drawable.fuck53);
		sQqEmoticonHashMap.put("/:@x", R.drawable.fuck54);
		sQqEmoticonHashMap.put("/:8*", R.drawable.fuck55);
		sQqEmoticonHashMap.put("/:pd", R.drawable.fuck56);
		sQqEmoticonHashMap.put("/:<W>", R.drawable.fuck57);
		sQqEmoticonHashMap.put("/:beer", R.drawable.fuck58);
		sQqEmoticonHashMap.put("/:basketb", R.drawable.fuck59);
		sQqEmoticonHashMap.put("/:oo", R.drawable.fuck60);
		sQqEmoticonHashMap.put("/:coffee", R.drawable.fuck61);
		sQqEmoticonHashMap.put("/:eat", R.drawable.fuck62);
		sQqEmoticonHashMap.put("/:pig", R.drawable.fuck63);
		sQqEmoticonHashMap.put("/:rose", R.drawable.fuck64);
		sQqEmoticonHashMap.put("/:fade", R.drawable.fuck65);
		sQqEmoticonHashMap.put("/:showlove", R.drawable.fuck66);
		sQqEmoticonHashMap.put("/:heart", R.drawable.fuck67);
		sQqEmoticonHashMap.put("/:break", R.drawable.fuck68);
		sQqEmoticonHashMap.put("/:cake", R.drawable.fuck69);
		sQqEmoticonHashMap.put("/:li", R.drawable.fuck70);
		sQqEmoticonHashMap.put("/:bome", R.drawable.fuck71);
		sQqEmoticonHashMap.put("/:kn", R.drawable.fuck72);
		sQqEmoticonHashMap.put("/:footb", R.drawable.fuck73);
		sQqEmoticonHashMap.put("/:ladybug", R.drawable.fuck74);
		sQqEmoticonHashMap.put("/:shit", R.drawable.fuck75);
		sQqEmoticonHashMap.put("/:moon", R.drawable.fuck76);
		sQqEmoticonHashMap.put("/:sun", R.drawable.fuck77);
		sQqEmoticonHashMap.put("/:gift", R.drawable.fuck78);
		sQqEmoticonHashMap.put("/:hug", R.drawable.fuck79);
		sQqEmoticonHashMap.put("/:strong", R.drawable.fuck80);
		sQqEmoticonHashMap.put("/:MMWeak", R.drawable.fuck81);
		sQqEmoticonHashMap.put("/:share", R.drawable.fuck82);
		sQqEmoticonHashMap.put("/:v", R.drawable.fuck83);
		sQqEmoticonHashMap.put("/:@)", R.drawable.fuck84);
		sQqEmoticonHashMap.put("/:jj", R.drawable.fuck85);
		sQqEmoticonHashMap.put("/:@@", R.drawable.fuck86);
		sQqEmoticonHashMap.put("/:bad", R.drawable.fuck87);
		sQqEmoticonHashMap.put("/:lvu", R.drawable.fuck88);
		sQqEmoticonHashMap.put("/:no", R.drawable.fuck89);
		sQqEmoticonHashMap.put("/:ok", R.drawable.fuck90);
		sQqEmoticonHashMap.put("/:love", R.drawable.fuck91);
		sQqEmoticonHashMap.put("/:<L>", R.drawable.fuck92);
		sQqEmoticonHashMap.put("/:jump", R.drawable.fuck93);
		sQqEmoticonHashMap.put("/:shake", R.drawable.fuck94);
		sQqEmoticonHashMap.put("/:<O>", R.drawable.fuck95);
		sQqEmoticonHashMap.put("/:circle", R.drawable.fuck96);
		sQqEmoticonHashMap.put("/:kotow", R.drawable.fuck97);
		sQqEmoticonHashMap.put("/:turn", R.drawable.fuck98);
		sQqEmoticonHashMap.put("/:skip", R.drawable.fuck99);
		sQqEmoticonHashMap.put("/:oY", R.drawable.fuck100);
		sQqEmoticonHashMap.put("/:#-0", R.drawable.fuck101);
		sQqEmoticonHashMap.put("/:hiphot", R.drawable.fuck102);
		sQqEmoticonHashMap.put("/:kiss", R.drawable.fuck103);
		sQqEmoticonHashMap.put("/:<&", R.drawable.fuck104);
		sQqEmoticonHashMap.put("/:&>", R.drawable.fuck105);
		
		// Bracketed English names for fuck106 to fuck111, so text that uses these spellings
		// resolves to the same images as the Chinese names listed earlier.
		sQqEmoticonHashMap.put("[Smirk]", R.drawable.fuck107);
		sQqEmoticonHashMap.put("[Hey]", R.drawable.fuck106);
		sQqEmoticonHashMap.put("[Facepalm]", R.drawable.fuck108);
		sQqEmoticonHashMap.put("[Smart]", R.drawable.fuck109);
		sQqEmoticonHashMap.put("[Yeah!]", R.drawable.fuck110);
		sQqEmoticonHashMap.put("[Concerned]", R.drawable.fuck111);
		
          
        // Both caches start empty and fill on demand. Nothing in this class clears them, so
        // entries last as long as the loaded class.
        emoticonHashMap = new HashMap<String, Drawable>();  
        emoticonBitmapHashMap = new HashMap<String, Bitmap>();   
    }  
      
    /** 
     * 获取表情图片 
     *  
     * @param emoticonName 表情名称 
     */  
    public static Drawable getDrawable(Resources resources, final String emoticonName) {  
        //缓存所有表情图片,当显示时再设置比例,反复设置调整尺寸会变模糊不清  
        if(density==0){  
            // Density is read only while it is still 0, that is, on the first call; later calls
            // reuse that value even if they pass different Resources.
            density=resources.getDisplayMetrics().density;  
        }  
        // Unknown codes return null before the cache is touched; replaceEmoticon relies on this
        // null to tell a miss from a match while it tests substrings.
        Integer id = sQqEmoticonHashMap.get(emoticonName);  
        if(id==null){  
            return null;  
        }  
        // The cache is keyed by code string, so "[微笑]" and "/::)" are loaded and cached separately
        // even though they share one resource.
        Drawable mDrawable = emoticonHashMap.get(emoticonName);  
        if(mDrawable==null){  
            mDrawable = resources.getDrawable(id);  
            // These bounds fix the draw size at 20 density-independent pixels square; for example,
            // 20 × 2.0 gives 40 px, and the cast truncates, so 20 × 1.33 gives 26. Every later
            // request for this code returns this same Drawable object, so all spans for the code
            // share these bounds.
            mDrawable.setBounds(0, 0, (int)(20*density), (int)(20*density));  
            emoticonHashMap.put(emoticonName, mDrawable);  
        }  
        return mDrawable;
    }  
  
    /** 
     * 获取表情图片 
     *  
     * @param emoticonName 表情名称 
     */  
    public static Bitmap getBitmap(Resources resources, final String emoticonName) {  
        // Fills the shared density field just as getDrawable does, so whichever of the two methods
        // runs first sets it.
        if(density==0){  
            density=resources.getDisplayMetrics().density;  
        }  
        // The Integer from the map is unboxed into an int, so a code that is not in the map throws
        // NullPointerException here instead of returning null the way getDrawable does.
        int id = sQqEmoticonHashMap.get(emoticonName);  
        Bitmap mBitmap = emoticonBitmapHashMap.get(emoticonName);  
        if(mBitmap==null){  
            BitmapFactory.Options options=new BitmapFactory.Options();  
            // RGB_565 stores 2 bytes per pixel with no alpha channel, which is half the memory of
            // ARGB_8888, but transparent areas of the image are not kept.
            options.inPreferredConfig=Bitmap.Config.RGB_565;  
            // decodeResource returns null when the resource cannot be decoded, and the check below
            // passes that null back to the caller.
            mBitmap = BitmapFactory.decodeResource(resources, id, options);  
            if(mBitmap==null){  
                return null;  
            }  
        }  
        return mBitmap;  
    }  
      
    /** 
     * 替换表情 
     */  
    public static SpannableStringBuilder replaceEmoticon(Resources resources, String text) {  
          
        // The builder keeps the original characters, and each span set below only draws an image
        // over a code's character range, so the text and its length stay unchanged.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);  
        char[] chars = text.toCharArray();  
        // Holds the index of the most recent '[' or '/' still waiting for a match, or -1 when no
        // opener is pending.
        int emotionStart  = -1;  
          
        for (int i = 0; i < chars.length; i++) {  
            // A new opener always replaces any earlier pending one; in "[/::)" the test therefore
            // starts from the '/' at index 1.
            if(chars[i] == '['|| chars[i] == '/') {  
                emotionStart = i;  
            }else if(chars[i] == ']'&& emotionStart != -1){
            	// end is exclusive for both substring and setSpan, so i + 1 includes the ']'.
            	int end = i + 1;  
                String emotionName = "";  
                try {  
                    emotionName = text.substring(emotionStart, end); 
                } catch (Exception e) {  
                    e.printStackTrace();  
                }  
                Drawable d = getDrawable(resources, emotionName);  
                if(d!=null){  
                    // ALIGN_BOTTOM lines up the bottom of the image with the bottom of the text
                    // line, and SPAN_EXCLUSIVE_EXCLUSIVE keeps characters inserted at either edge
                    // of the range out of the span.
                    ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);  
                    ssb.setSpan(span, emotionStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                }  
                // Reset after each attempt, whether or not it matched.
                emotionStart = -1;  
            }else if(emotionStart != -1) { 
            	  //从起始符开始逐个加长，尝试匹配最短的表情代码
            	  for(int index = 0;index<11;index++ ){
            		  // Because i equals emotionStart + 1 whenever this loop runs, index 0 to 10
            		  // gives candidate lengths 1 to 11. For example, "/::)" starting at 0 is
            		  // found at index 3, where end is 4, and the 11-character "[Concerned]" is
            		  // found at index 10.
            		  int end = i + index;  
                      String emotionName = "";  
                      try {  
                          // When end runs past the end of the text, substring throws
                          // StringIndexOutOfBoundsException, which is caught; emotionName keeps
                          // its initial value, which is not a key, so the lookup misses and the
                          // loop moves on to a longer end that fails the same way.
                          emotionName = text.substring(emotionStart, end);  
                      } catch (Exception e) {  
                          e.printStackTrace();  
                      }  
                      Drawable d = getDrawable(resources, emotionName);  
                      if(d!=null){  
                          ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);  
                          ssb.setSpan(span, emotionStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
                          // Stopping at the first hit means the shortest matching code wins. The
                          // characters inside the match are still scanned afterwards, and a '[' or
                          // '/' among them opens a new attempt.
                          break;
                      }  
            	 }
                 
                // Reset even on a miss, so an opener that is not followed by a known code within
                // 11 characters is left as plain text, and scanning continues with the next
                // character.
                emotionStart = -1;  
            }
            }
          
        // Empty text gives an empty builder with no spans.
        return ssb;  
    }  
}

/*
 * Serializable holder of share content, such as text, file and image paths, an image array and an
 * image URL, plus enums choosing the content kind and target service.
 */
package me.iwf.photopicker;

import java.io.Serializable;

public class ShareData implements Serializable {

    public String text;

    public String FilePath;

    public String ImagePath;

    public String[] ImageArray;

    public String imagePath;

    public String imageUrl;

    public SHARETYPE ShareType;

    public TYPE type;


    public enum SHARETYPE {

        text, image, imgarray, video, imageUrl, videoUrl
    }

    public enum TYPE {

        weibo, qqkongjian, weixin, pengyouquan, qq, facebook, twitter, youtubo, whatsapp, instagram
    }
}

/*
 * Holds one game's catalog and file details as a serializable value object, filled through setters
 * and read through getters. Equality first matches two records with the same positive id, then
 * falls back to comparing file names, and only then to identity; hashCode follows that rule so
 * equal records share a hash. toString renders most fields on their own labeled lines.
 * markCompleted is the only method here that writes status.
 */
package cn.elreza.kotvgame.info;

import android.text.TextUtils;

import java.io.Serializable;

public final class GameInfo implements Serializable {
    /** 游戏ID */
    private int id;
    /** 中文名称 */
    private String nameCn;
    /** 游戏类型 */
    private int type;
    /** 英文名称 */
    private String nameEn;
    /** 文件名称 */
    private String fileName;
    /** 文件路径 */
    private String filePath;
    /** 文件大小 */
    private long fileSize;
    /** 游戏图标链接 */
    private String iconUrl;
    /** 游戏引导图链接 */
    private String guideImageUrl;
    /** 文件下载链接 */
    private String downloadUrl;
    /** 游戏状态 */
    private int status;
    /** MD5 */
    private String md5;
    /** 游戏评分 */
    private float rating;
    /** 游戏语言 */
    private String language;
    /** 游戏截图链接 */
    private String[] screenshots;
    /** 游戏标签 */
    private String tags;
    /** 游戏介绍 */
    private String description;
    /** 上线时间 */
    private String onlineTime;
    /** 游戏副标题 */
    private String subtitle;
    /** 支持按键数 */
    private int keyCount;
    /** 预览地址 */
    private String previewUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public void setScreenshots(String[] screenshots) {
        this.screenshots = screenshots;
    }

    public String getNameCn() {
        return nameCn;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public int getType() {
        return type;
    }

    public void setKeyCount(int keyCount) {
        this.keyCount = keyCount;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setGuideImageUrl(String guideImageUrl) {
        this.guideImageUrl = guideImageUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getGuideImageUrl() {
        return guideImageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Sets status to the fixed code 4, so getStatus returns 4 afterwards whatever the earlier
     * value was.
     */
    public void markCompleted() {
        this.status = 4;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getLanguage() {
        return language;
    }

    public String[] getScreenshots() {
        return screenshots;
    }

    public String getDescription() {
        return description;
    }

    public String getTags() {
        return tags;
    }

    /**
     * Match rules in order: if both ids are positive and equal, the result is true at once;
     * otherwise, if this record has a non-empty fileName, the result is whether the other record
     * has the same fileName. Example: ids 3 and 8 with fileName "a.gba" on both fail the id test
     * but are equal by name; ids 3 and 3 are equal even with different names.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GameInfo) {
            GameInfo another = (GameInfo) o;
            if (this.id > 0 && another.id > 0 && this.id == another.id) {
                return true;
            }
            // If the other record's fileName is null, String.equals returns false here.
            if (!TextUtils.isEmpty(this.fileName)) {
                return this.fileName.equals(another.fileName);
            }
        }
        // Reached for a non-GameInfo argument, or when neither the id nor this record's fileName
        // decides; Object.equals then compares identity.
        return super.equals(o);
    }

    /**
     * equals can match on the id alone or on the fileName alone, so every record with either one
     * shares a hash; one with neither compares by identity and keeps the identity hash.
     */
    @Override
    public int hashCode() {
        // Example: id 12, or id 0 with fileName "x.zip", gives 0; id 0 with a null or empty
        // fileName gives the identity hash.
        return id > 0 || !TextUtils.isEmpty(fileName) ? 0 : super.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // %n yields the platform line separator, so each label sits on its own line.
        String separator = String.format("%n");
        builder.append("游戏ID : ").append(id).append(separator);
        builder.append("游戏名称(CN) : ").append(nameCn).append(separator);
        builder.append("游戏类型 : ").append(type).append(separator);
        builder.append("游戏名称(EN) : ").append(nameEn).append(separator);
        builder.append("文件名 : ").append(fileName).append(separator);
        builder.append("文件路径 : ").append(filePath).append(separator);
        builder.append("文件大小 : ").append(fileSize).append(separator);
        builder.append("游戏图标链接 : ").append(iconUrl).append(separator);
        builder.append("游戏引导图链接 : ").append(guideImageUrl).append(separator);
        builder.append("支持按键数 : ").append(keyCount).append(separator);
        builder.append("文件下载链接 : ").append(downloadUrl).append(separator);
        builder.append("游戏状态 : ").append(status).append(separator);
        builder.append("MD5 : ").append(md5).append(separator);
        builder.append("游戏评分 : ").append(rating).append(separator);
        builder.append("游戏语言 : ").append(language).append(separator);
        // Screenshot links are joined with ';' and a null array prints as empty, while other null
        // fields print as the text null.
        builder.append("游戏截图链接 : ").append(screenshots != null ? TextUtils.join(";", screenshots) : "").append(separator);
        builder.append("游戏标签 : ").append(tags).append(separator);
        builder.append("游戏介绍 : ").append(description).append(separator);
        builder.append("上线时间 : ").append(onlineTime).append(separator);
        builder.append("新游戏副标题 : ").append(subtitle).append(separator);
        return builder.toString();
    }
}

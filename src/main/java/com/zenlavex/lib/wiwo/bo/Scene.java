package com.zenlavex.lib.wiwo.bo;

import java.io.Serializable;

/**
 * 情景
 *
 */
public class Scene implements Serializable {

    private static final long serialVersionUID = 7586688354745661945L;

    private int sceneIndex;
    private String sceneName;
    private int picId;

    public int getSceneIndex() {
        return sceneIndex;
    }

    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getPicId() {
        return picId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

}

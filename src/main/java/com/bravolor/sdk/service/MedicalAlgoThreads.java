/*
 * Worker thread that waits 1 s, then calls deelModeImageData back to back while running, stamping
 * the time at the start of each pass.
 */
package com.bravolor.sdk.service;

import com.bravolor.sdk.manager.BravolorMedicalAlgoManager;

public class MedicalAlgoThreads extends Thread {
    private volatile boolean isRunning = true;
    private long curRunningTime = System.currentTimeMillis();
    private long refreshFps = 200;
    private BravolorMedicalAlgoManager bravolorMedicalAlgoManager;

    public MedicalAlgoThreads(BravolorMedicalAlgoManager bravolorMedicalAlgoManager) {
        this.bravolorMedicalAlgoManager = bravolorMedicalAlgoManager;
    }

    public void setRefreshFps(long refreshFps) {
        this.refreshFps = refreshFps;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
            long refreshTime = 1000 / refreshFps;
            while (isRunning) {
                curRunningTime = System.currentTimeMillis();
                bravolorMedicalAlgoManager.deelModeImageData();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            this.isRunning = false;
        }
    }

    /**
     * Interrupting ends the initial sleep. Once the loop is running, clearing the flag stops it
     * after the current pass.
     */
    public void destory() {
        isRunning = false;
        this.interrupt();
    }

    public boolean isRunning() {
        // The thread counts as running only if a pass began within the last 4000 ms, so a stalled
        // call reads as stopped.
        return isRunning && System.currentTimeMillis() - curRunningTime <= 4000;
    }
}

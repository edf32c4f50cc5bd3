/*
 * Nests one event as uploadContent holding deviceInfo and logInfo. The outer classes expose
 * getters only, while DeviceInfo exposes setters only, so code here can fill in DeviceInfo but not
 * read it back. Only LogInfo has both a getter and a setter for its one field.
 */
package com.torvinor.framework.module.report;

/**
 * One stored report event as ReportWorker reads and posts it: the device fields it fills in and
 * the log's action id.
 */
public class ReportEntity {
    /**
     * No setter exists, so a plainly constructed ReportEntity returns null here.
     */
    private UploadContent uploadContent;

    public UploadContent getUploadContent() {
        return uploadContent;
    }

    public static class UploadContent {
        /**
         * Both parts are null on a plainly constructed UploadContent for the same reason.
         */
        private DeviceInfo deviceInfo;
        private LogInfo logInfo;

        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }

        public LogInfo getLogInfo() {
            return logInfo;
        }
    }

    public static class LogInfo {
        /**
         * Stays 0 until setActionId is called.
         */
        private int actionId;

        public int getActionId() {
            return actionId;
        }

        public void setActionId(int actionId) {
            this.actionId = actionId;
        }
    }

    /**
     * Every field starts as null or 0 until its setter runs.
     */
    public static class DeviceInfo {
        private String deviceId;
        private String plat;
        private String deviceName;
        private String deviceModel;
        private String bundleId;
        private String os;
        /**
         * The only long field; the other numeric fields are ints.
         */
        private long ramCapacity;
        private String deviceFp;
        private int deviceSciX;
        private int deviceSciY;
        private int processorCount;
        private String processorType;
        private int channelSubid;

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setPlat(String plat) {
            this.plat = plat;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public void setBundleId(String bundleId) {
            this.bundleId = bundleId;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setRamCapacity(long ramCapacity) {
            this.ramCapacity = ramCapacity;
        }

        public void setDeviceFp(String deviceFp) {
            this.deviceFp = deviceFp;
        }

        public void setDeviceSciX(int deviceSciX) {
            this.deviceSciX = deviceSciX;
        }

        public void setDeviceSciY(int deviceSciY) {
            this.deviceSciY = deviceSciY;
        }

        public void setProcessorCount(int processorCount) {
            this.processorCount = processorCount;
        }

        public void setProcessorType(String processorType) {
            this.processorType = processorType;
        }

        public void setChannelSubid(int channelSubid) {
            this.channelSubid = channelSubid;
        }
    }
}

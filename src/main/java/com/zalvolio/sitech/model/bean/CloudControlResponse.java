/*
 * Carries one cloud-control result. Its CloudItem holds two int switches, a description URL,
 * version text with an int version code, and alert content with a button URL, and only stores
 * them.
 */
package com.zalvolio.sitech.model.bean;

public class CloudControlResponse {

    private CloudItem result;

    public CloudItem getResult() {
        return result;
    }

    public void setResult(CloudItem result) {
        this.result = result;
    }

    /**
     * Declared static, unlike the inner classes of ChargersInfo, so it can be created with new
     * CloudItem() without a CloudControlResponse.
     */
    public static class CloudItem {
        /**
         * Switches are read as stored ints, and an unset one reads 0.
         */
        private int prodDesTabSwitch;
        private String prodDesUrl;
        private int upgradeTabSwitch;
        /**
         * For ordering builds, versionCode is the usable number. Comparing version as text ranks
         * "1.10" below "1.9".
         */
        private String version;
        private int versionCode;
        private String alertContent;
        private String buttonUrl;

        public String getAlertContent() {
            return alertContent;
        }

        public String getButtonUrl() {
            return buttonUrl;
        }

        public int getProdDesTabSwitch() {
            return prodDesTabSwitch;
        }

        public String getProdDesUrl() {
            return prodDesUrl;
        }

        public int getUpgradeTabSwitch() {
            return upgradeTabSwitch;
        }

        public String getVersion() {
            return version;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setAlertContent(String alertContent) {
            this.alertContent = alertContent;
        }

        public void setButtonUrl(String buttonUrl) {
            this.buttonUrl = buttonUrl;
        }

        public void setProdDesTabSwitch(int prodDesTabSwitch) {
            this.prodDesTabSwitch = prodDesTabSwitch;
        }

        public void setProdDesUrl(String prodDesUrl) {
            this.prodDesUrl = prodDesUrl;
        }

        public void setUpgradeTabSwitch(int upgradeTabSwitch) {
            this.upgradeTabSwitch = upgradeTabSwitch;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }
    }
}

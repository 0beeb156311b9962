/*
 * Models the signed-in user in one Serializable object: profile fields, identity fields, boolean
 * setup flags and the login credential. Most fields have both a getter and a setter, so screens
 * can update the profile in place after edits. A few fields have only one of the two. The nested
 * CredentialBean carries access and refresh tokens and a CmdBean token object. Because both
 * classes are Serializable, serializing a user also writes out these tokens.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;

/**
 * The signed-in user: profile, security flags and login credential.
 */
public class UserBeanV1 implements Serializable {
    /**
     * userId has no setter, so callers cannot change it through this class.
     */
    private String userId;
    private String nickName;
    private String avatarUrl;
    private String mobile;
    private String email;
    /**
     * This flag is stored apart from email, so setEmail does not reset it. A caller changing the
     * address must update the flag itself.
     */
    private boolean emailVerified;
    private String level;
    private String gender;
    private String dateBirth;
    /**
     * addressCity and addressCityDesc are stored separately. Setting one does not change the
     * other.
     */
    private String addressCity;
    private String addressCityDesc;
    private String introduction;
    private String job;
    private String industry;
    private String education;
    /**
     * realName and cardId are personal identity data that travel with the rest of the object,
     * including when it is serialized.
     */
    private String realName;
    private String cardId;
    /**
     * These five flags default to false until set. Each has its own getter and setter, and none
     * depends on another in this class.
     */
    private boolean authInit;
    private boolean faceInit;
    private boolean passwordInit;
    private boolean securityInit;
    private boolean vehicleFaceInit;
    /**
     * The credential is null until it arrives in the data or setCredential is called. Replacing it
     * swaps all the tokens at once.
     */
    private CredentialBean credential;

    public String getUserId() { return userId; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public boolean isEmailVerified() { return emailVerified; }
    public void setEmailVerified(boolean emailVerified) { this.emailVerified = emailVerified; }
    public String getLevel() { return level; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getDateBirth() { return dateBirth; }
    public void setDateBirth(String dateBirth) { this.dateBirth = dateBirth; }
    public void setAddressCity(String addressCity) { this.addressCity = addressCity; }
    public String getAddressCityDesc() { return addressCityDesc; }
    public void setAddressCityDesc(String addressCityDesc) { this.addressCityDesc = addressCityDesc; }
    public String getIntroduction() { return introduction; }
    public void setIntroduction(String introduction) { this.introduction = introduction; }
    public String getJob() { return job; }
    public String getIndustry() { return industry; }
    public void setIndustry(String industry) { this.industry = industry; }
    public String getEducation() { return education; }
    public void setEducation(String education) { this.education = education; }
    public String getRealName() { return realName; }
    public void setRealName(String realName) { this.realName = realName; }
    public String getCardId() { return cardId; }
    public void setCardId(String cardId) { this.cardId = cardId; }
    public boolean isAuthInit() { return authInit; }
    public void setAuthInit(boolean authInit) { this.authInit = authInit; }
    public boolean isFaceInit() { return faceInit; }
    public void setFaceInit(boolean faceInit) { this.faceInit = faceInit; }
    public boolean isPasswordInit() { return passwordInit; }
    public void setPasswordInit(boolean passwordInit) { this.passwordInit = passwordInit; }
    public boolean isSecurityInit() { return securityInit; }
    public void setSecurityInit(boolean securityInit) { this.securityInit = securityInit; }
    public boolean isVehicleFaceInit() { return vehicleFaceInit; }
    public void setVehicleFaceInit(boolean vehicleFaceInit) { this.vehicleFaceInit = vehicleFaceInit; }
    public CredentialBean getCredential() { return credential; }
    public void setCredential(CredentialBean credential) { this.credential = credential; }

    /**
     * Holds the login tokens as strings plus a CmdBean token object. Every field has a setter, so
     * the tokens can be updated in place.
     */
    public static class CredentialBean implements Serializable {
        private String accessToken;
        private String refreshToken;
        /**
         * This field is named expiresIn here, while RefreshTokenBeanV1 calls it expiresInX.
         * Copying between the two needs that mapping done by hand.
         */
        private String expiresIn;
        private CmdBean cmdTokenDTO;

        public String getAccessToken() { return accessToken; }
        public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
        public String getRefreshToken() { return refreshToken; }
        public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
        public void setExpiresIn(String expiresIn) { this.expiresIn = expiresIn; }
        public CmdBean getCmdTokenDTO() { return cmdTokenDTO; }
        public void setCmdTokenDTO(CmdBean cmdTokenDTO) { this.cmdTokenDTO = cmdTokenDTO; }
    }
}

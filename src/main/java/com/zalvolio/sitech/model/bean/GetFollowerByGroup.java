/*
 * Maps a grouped-followers response: a string code and message plus one Data payload. Data splits
 * users into 27 lists, one field named none and one for each capital letter A to Z. Each list
 * holds UserInfo items. UserInfo returns its sortLetters value as its IndexedItem index, so
 * whatever fills sortLetters decides how a letter-indexed view groups the user. The types hold no
 * logic beyond plain getters and setters. Data and UserInfo are non-static inner classes, so
 * creating one with new needs an enclosing GetFollowerByGroup instance.
 */
package com.zalvolio.sitech.model.bean;

import com.zalvolio.sitech.view.IndexedItem;

import java.io.Serializable;
import java.util.List;

/**
 * Top-level envelope; code, message and data stay null until their setters run, so a response
 * without a data part leaves getData returning null.
 */
public class GetFollowerByGroup {


    /**
     * Code is kept as a String, so callers compare it with equals rather than as a number.
     */
    private String code;
    private String message;
    private Data data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * The 27 buckets are independent fields: none plus A to Z. Any bucket not set stays null, so a
     * null list and an empty list are two different states to check for. Getters hand back the
     * stored list reference itself.
     */
    public class Data implements Serializable{

        /**
         * This is the one bucket not named by a letter. Its getter and setter sit between the N
         * and O members in method order.
         */
        private List<UserInfo> none;
        /**
         * Each field A to Z holds the list for that letter. Because the field names are capitals
         * and the setter parameters are lowercase, the letter setters can assign without using
         * this.
         */
        private List<UserInfo> A;
        private List<UserInfo> B;
        private List<UserInfo> C;
        private List<UserInfo> D;
        private List<UserInfo> E;
        private List<UserInfo> F;
        private List<UserInfo> G;
        private List<UserInfo> H;
        private List<UserInfo> I;
        private List<UserInfo> J;
        private List<UserInfo> K;
        private List<UserInfo> L;
        private List<UserInfo> M;
        private List<UserInfo> N;
        private List<UserInfo> O;
        private List<UserInfo> P;
        private List<UserInfo> Q;
        private List<UserInfo> R;
        private List<UserInfo> S;
        private List<UserInfo> T;
        private List<UserInfo> U;
        private List<UserInfo> V;
        private List<UserInfo> W;
        private List<UserInfo> X;
        private List<UserInfo> Y;
        private List<UserInfo> Z;

        public List<UserInfo> getA() {
            return A;
        }

        public List<UserInfo> getB() {
            return B;
        }

        public List<UserInfo> getC() {
            return C;
        }

        public List<UserInfo> getD() {
            return D;
        }

        public List<UserInfo> getE() {
            return E;
        }

        public List<UserInfo> getF() {
            return F;
        }

        public List<UserInfo> getG() {
            return G;
        }

        public List<UserInfo> getH() {
            return H;
        }

        public List<UserInfo> getI() {
            return I;
        }

        public List<UserInfo> getJ() {
            return J;
        }

        public List<UserInfo> getK() {
            return K;
        }

        public List<UserInfo> getL() {
            return L;
        }

        public List<UserInfo> getM() {
            return M;
        }

        public List<UserInfo> getN() {
            return N;
        }

        /**
         * Returns the none bucket the same way the letter getters do; it is null until setNone
         * runs.
         */
        public List<UserInfo> getNone() {
            return none;
        }

        public List<UserInfo> getO() {
            return O;
        }

        public List<UserInfo> getP() {
            return P;
        }

        public List<UserInfo> getQ() {
            return Q;
        }

        public List<UserInfo> getR() {
            return R;
        }

        public List<UserInfo> getS() {
            return S;
        }

        public List<UserInfo> getT() {
            return T;
        }

        public List<UserInfo> getU() {
            return U;
        }

        public List<UserInfo> getV() {
            return V;
        }

        public List<UserInfo> getW() {
            return W;
        }

        public List<UserInfo> getX() {
            return X;
        }

        public List<UserInfo> getY() {
            return Y;
        }

        public List<UserInfo> getZ() {
            return Z;
        }

        /**
         * Every letter setter stores the given list as it is, so passing null clears that bucket.
         */
        public void setA(List<UserInfo> a) {
            A = a;
        }

        public void setB(List<UserInfo> b) {
            B = b;
        }

        public void setC(List<UserInfo> c) {
            C = c;
        }

        public void setD(List<UserInfo> d) {
            D = d;
        }

        public void setE(List<UserInfo> e) {
            E = e;
        }

        public void setF(List<UserInfo> f) {
            F = f;
        }

        public void setG(List<UserInfo> g) {
            G = g;
        }

        public void setH(List<UserInfo> h) {
            H = h;
        }

        public void setI(List<UserInfo> i) {
            I = i;
        }

        public void setJ(List<UserInfo> j) {
            J = j;
        }

        public void setK(List<UserInfo> k) {
            K = k;
        }

        public void setL(List<UserInfo> l) {
            L = l;
        }

        public void setM(List<UserInfo> m) {
            M = m;
        }

        public void setN(List<UserInfo> n) {
            N = n;
        }

        /**
         * Unlike the letter setters, the parameter here shares the field's name, so this is needed
         * to reach the field.
         */
        public void setNone(List<UserInfo> none) {
            this.none = none;
        }

        public void setO(List<UserInfo> o) {
            O = o;
        }

        public void setP(List<UserInfo> p) {
            P = p;
        }

        public void setQ(List<UserInfo> q) {
            Q = q;
        }

        public void setR(List<UserInfo> r) {
            R = r;
        }

        public void setS(List<UserInfo> s) {
            S = s;
        }

        public void setT(List<UserInfo> t) {
            T = t;
        }

        public void setU(List<UserInfo> u) {
            U = u;
        }

        public void setV(List<UserInfo> v) {
            V = v;
        }

        public void setW(List<UserInfo> w) {
            W = w;
        }

        public void setX(List<UserInfo> x) {
            X = x;
        }

        public void setY(List<UserInfo> y) {
            Y = y;
        }

        public void setZ(List<UserInfo> z) {
            Z = z;
        }
    }

    /**
     * A single user entry inside a bucket. It implements IndexedItem only through getIndex, which
     * is tied to sortLetters.
     */
    public class UserInfo implements Serializable, IndexedItem {

        private String userHeadImg;
        private String userId;
        private String userLevel;
        private String userNickName;
        /**
         * A primitive boolean, so it reads false until it is set. Its accessors are named
         * isVehicleOwner and setVehicleOwner, which bean-style tools read as the property
         * vehicleOwner.
         */
        private boolean isVehicleOwner;// 车主
        private String sortLetters;  //显示数据拼音的首字母

        /**
         * Returns sortLetters unchanged, so the index is null until setSortLetters has run.
         */
        @Override
        public String getIndex() {
            return sortLetters;
        }

        public String getSortLetters() {
            return sortLetters;
        }

        /**
         * Must be called before the item is indexed. Otherwise getIndex yields null for this user.
         */
        public void setSortLetters(String sortLetters) {
            this.sortLetters = sortLetters;
        }

        public boolean isVehicleOwner() {
            return isVehicleOwner;
        }

        public void setVehicleOwner(boolean vehicleOwner) {
            isVehicleOwner = vehicleOwner;
        }

        public String getUserHeadImg() {
            return userHeadImg;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserLevel() {
            return userLevel;
        }

        public String getUserNickName() {
            return userNickName;
        }

        public void setUserHeadImg(String userHeadImg) {
            this.userHeadImg = userHeadImg;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserLevel(String userLevel) {
            this.userLevel = userLevel;
        }

        public void setUserNickName(String userNickName) {
            this.userNickName = userNickName;
        }


    }
}

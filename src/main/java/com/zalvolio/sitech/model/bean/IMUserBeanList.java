/*
 * Holds IMUserBean lists in buckets for the letters A to Z plus a catch-all bucket, and can
 * flatten them into one ordered list. Each bucket has its own plain setter and getter. getList
 * walks all 27 buckets in a fixed order through addItemArray, which stamps each bean with its
 * bucket's letter before the bucket is appended. The beans are shared, not copied, so stamping
 * changes the objects still held in the buckets, and the result reflects whatever the setters
 * stored before getList is called.
 */
package com.zalvolio.sitech.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IMUserBeanList implements Serializable {

    /**
     * Each letter field is a bucket that stays null until its setter is called; getList treats
     * null and empty alike, but the getters return null as stored.
     */
    private ArrayList<IMUserBean> A;
    private ArrayList<IMUserBean> B;
    private ArrayList<IMUserBean> C;
    private ArrayList<IMUserBean> D;
    private ArrayList<IMUserBean> E;
    private ArrayList<IMUserBean> F;
    private ArrayList<IMUserBean> G;
    private ArrayList<IMUserBean> H;
    private ArrayList<IMUserBean> I;
    private ArrayList<IMUserBean> J;
    private ArrayList<IMUserBean> K;
    private ArrayList<IMUserBean> L;
    private ArrayList<IMUserBean> M;
    private ArrayList<IMUserBean> N;
    private ArrayList<IMUserBean> O;
    private ArrayList<IMUserBean> P;
    private ArrayList<IMUserBean> Q;
    private ArrayList<IMUserBean> R;
    private ArrayList<IMUserBean> S;
    private ArrayList<IMUserBean> T;
    private ArrayList<IMUserBean> U;
    private ArrayList<IMUserBean> V;
    private ArrayList<IMUserBean> W;
    private ArrayList<IMUserBean> X;
    private ArrayList<IMUserBean> Y;
    private ArrayList<IMUserBean> Z;
    /**
     * Catch-all bucket; getList stamps its beans with '#' and appends them after Z.
     */
    private ArrayList<IMUserBean> none;

    /**
     * Returns the bucket itself after calling setSortLetters with sortLetter on each of its beans,
     * or a fresh empty list when the bucket is null or empty, so callers can addAll the result
     * without a null check. For example, a bucket holding two beans comes back as the same list
     * with both beans now carrying the letter passed in.
     */
    private ArrayList<IMUserBean> addItemArray(ArrayList<IMUserBean> everyLetterData, String sortLetter) {
        // The replacement list is local only; the field passed in stays null, since Java passes
        // the reference by value.
        if (everyLetterData == null || everyLetterData.size() <= 0) {
            everyLetterData = new ArrayList<>();
        }
        for (int i = 0; i < everyLetterData.size(); i++) {
            // Mutates the shared bean in place; a null element in a bucket would throw
            // NullPointerException here.
            everyLetterData.get(i).setSortLetters(sortLetter);
        }
        return everyLetterData;
    }

    public ArrayList<IMUserBean> getA() {
        return A;
    }

    public ArrayList<IMUserBean> getB() {
        return B;
    }

    public ArrayList<IMUserBean> getC() {
        return C;
    }

    public ArrayList<IMUserBean> getD() {
        return D;
    }

    public ArrayList<IMUserBean> getE() {
        return E;
    }

    public ArrayList<IMUserBean> getF() {
        return F;
    }

    public ArrayList<IMUserBean> getG() {
        return G;
    }

    public ArrayList<IMUserBean> getH() {
        return H;
    }

    public ArrayList<IMUserBean> getI() {
        return I;
    }

    public ArrayList<IMUserBean> getJ() {
        return J;
    }

    public ArrayList<IMUserBean> getK() {
        return K;
    }

    public ArrayList<IMUserBean> getL() {
        return L;
    }

    /**
     * Builds a new outer list on each call by appending the buckets in the order A, B, ... Z, then
     * the catch-all, so entries come out grouped by letter with each bucket's inner order kept.
     * The beans are the same objects as in the buckets, and their sort letters are rewritten on
     * every call; with A holding 1 bean, C holding 2 and the rest null, the result has 3 entries,
     * the first stamped 'A' and the next two 'C'.
     */
    public ArrayList<IMUserBean> getList() {
        ArrayList<IMUserBean> list = new ArrayList<>();
        list.addAll(addItemArray(A, "A"));
        list.addAll(addItemArray(B, "B"));
        list.addAll(addItemArray(C, "C"));
        list.addAll(addItemArray(D, "D"));
        list.addAll(addItemArray(E, "E"));
        list.addAll(addItemArray(F, "F"));
        list.addAll(addItemArray(G, "G"));
        list.addAll(addItemArray(H, "H"));
        list.addAll(addItemArray(I, "I"));
        list.addAll(addItemArray(J, "J"));
        list.addAll(addItemArray(K, "K"));
        list.addAll(addItemArray(L, "L"));
        list.addAll(addItemArray(M, "M"));
        list.addAll(addItemArray(N, "N"));
        list.addAll(addItemArray(O, "O"));
        list.addAll(addItemArray(P, "P"));
        list.addAll(addItemArray(Q, "Q"));
        list.addAll(addItemArray(R, "R"));
        list.addAll(addItemArray(S, "S"));
        list.addAll(addItemArray(T, "T"));
        list.addAll(addItemArray(U, "U"));
        list.addAll(addItemArray(V, "V"));
        list.addAll(addItemArray(W, "W"));
        list.addAll(addItemArray(X, "X"));
        list.addAll(addItemArray(Y, "Y"));
        list.addAll(addItemArray(Z, "Z"));
        // The catch-all goes last and is labelled '#' rather than with a letter.
        list.addAll(addItemArray(none, "#"));

        return list;
    }

    public ArrayList<IMUserBean> getM() {
        return M;
    }

    public ArrayList<IMUserBean> getN() {
        return N;
    }

    /**
     * Returns the catch-all bucket as stored, which may be null; only getList labels these beans
     * with '#'.
     */
    public ArrayList<IMUserBean> getNone() {
        return none;
    }

    public ArrayList<IMUserBean> getO() {
        return O;
    }

    public ArrayList<IMUserBean> getP() {
        return P;
    }

    public ArrayList<IMUserBean> getQ() {
        return Q;
    }

    public ArrayList<IMUserBean> getR() {
        return R;
    }

    public ArrayList<IMUserBean> getS() {
        return S;
    }

    public ArrayList<IMUserBean> getT() {
        return T;
    }

    public ArrayList<IMUserBean> getU() {
        return U;
    }

    public ArrayList<IMUserBean> getV() {
        return V;
    }

    public ArrayList<IMUserBean> getW() {
        return W;
    }

    public ArrayList<IMUserBean> getX() {
        return X;
    }

    public ArrayList<IMUserBean> getY() {
        return Y;
    }

    public ArrayList<IMUserBean> getZ() {
        return Z;
    }

    public void setA(ArrayList<IMUserBean> list) {
        A = list;
    }

    public void setB(ArrayList<IMUserBean> list) {
        B = list;
    }

    public void setC(ArrayList<IMUserBean> list) {
        C = list;
    }

    public void setD(ArrayList<IMUserBean> list) {
        D = list;
    }

    public void setE(ArrayList<IMUserBean> list) {
        E = list;
    }

    public void setF(ArrayList<IMUserBean> list) {
        F = list;
    }

    public void setG(ArrayList<IMUserBean> list) {
        G = list;
    }

    public void setH(ArrayList<IMUserBean> list) {
        H = list;
    }

    public void setI(ArrayList<IMUserBean> list) {
        I = list;
    }

    public void setJ(ArrayList<IMUserBean> list) {
        J = list;
    }

    public void setK(ArrayList<IMUserBean> list) {
        K = list;
    }

    public void setL(ArrayList<IMUserBean> list) {
        L = list;
    }

    public void setM(ArrayList<IMUserBean> list) {
        M = list;
    }

    public void setN(ArrayList<IMUserBean> list) {
        N = list;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to it show up here.
     */
    public void setNone(ArrayList<IMUserBean> none) {
        this.none = none;
    }

    public void setO(ArrayList<IMUserBean> list) {
        O = list;
    }

    public void setP(ArrayList<IMUserBean> list) {
        P = list;
    }

    public void setQ(ArrayList<IMUserBean> list) {
        Q = list;
    }

    public void setR(ArrayList<IMUserBean> list) {
        R = list;
    }

    public void setS(ArrayList<IMUserBean> list) {
        S = list;
    }

    public void setT(ArrayList<IMUserBean> list) {
        T = list;
    }

    public void setU(ArrayList<IMUserBean> list) {
        U = list;
    }

    public void setV(ArrayList<IMUserBean> list) {
        V = list;
    }

    public void setW(ArrayList<IMUserBean> list) {
        W = list;
    }

    public void setX(ArrayList<IMUserBean> list) {
        X = list;
    }

    public void setY(ArrayList<IMUserBean> list) {
        Y = list;
    }

    public void setZ(ArrayList<IMUserBean> list) {
        Z = list;
    }
}

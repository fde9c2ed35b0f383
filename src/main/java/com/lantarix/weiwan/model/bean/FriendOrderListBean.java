/*
 * Holds FriendBean lists grouped under 27 keys: one field for each letter A to Z plus one named
 * __. Each key has a getter and setter that return or replace the stored list reference; nothing
 * here fills, sorts or merges the groups. The __ group is reached through get_ and set_. The test
 * method returns its argument unchanged and touches no field.
 */
package com.lantarix.weiwan.model.bean;

import java.util.List;

public class FriendOrderListBean {
	/**
	 * Each letter field is null until its setter is called, so callers must handle a missing
	 * group.
	 */
	private List<FriendBean> A;
	private List<FriendBean> B;
	private List<FriendBean> C;
	private List<FriendBean> D;
	private List<FriendBean> E;
	private List<FriendBean> F;
	private List<FriendBean> G;
	private List<FriendBean> H;
	private List<FriendBean> I;
	private List<FriendBean> J;
	private List<FriendBean> K;
	private List<FriendBean> L;
	private List<FriendBean> M;
	private List<FriendBean> N;
	private List<FriendBean> O;
	private List<FriendBean> P;
	private List<FriendBean> Q;
	private List<FriendBean> R;
	private List<FriendBean> S;
	private List<FriendBean> T;
	private List<FriendBean> U;
	private List<FriendBean> V;
	private List<FriendBean> W;
	private List<FriendBean> X;
	private List<FriendBean> Y;
	private List<FriendBean> Z;
	/**
	 * The __ group has no letter name, so its accessors are get_ and set_ rather than a letter.
	 */
	private List<FriendBean> __;

	/**
	 * Getters return the stored list itself, so changes made to it show up in this bean.
	 */
	public List<FriendBean> getA() {
		return A;
	}

	/**
	 * Setters keep the passed list as is, and passing null clears the group.
	 */
	public void setA(List<FriendBean> a) {
		A = a;
	}

	public List<FriendBean> getB() {
		return B;
	}

	public void setB(List<FriendBean> b) {
		B = b;
	}

	public List<FriendBean> getC() {
		return C;
	}

	public void setC(List<FriendBean> c) {
		C = c;
	}

	public List<FriendBean> getD() {
		return D;
	}

	public void setD(List<FriendBean> d) {
		D = d;
	}

	public List<FriendBean> getE() {
		return E;
	}

	public void setE(List<FriendBean> e) {
		E = e;
	}

	public List<FriendBean> getF() {
		return F;
	}

	public void setF(List<FriendBean> f) {
		F = f;
	}

	public List<FriendBean> getG() {
		return G;
	}

	public void setG(List<FriendBean> g) {
		G = g;
	}

	public List<FriendBean> getH() {
		return H;
	}

	public void setH(List<FriendBean> h) {
		H = h;
	}

	public List<FriendBean> getI() {
		return I;
	}

	public void setI(List<FriendBean> i) {
		I = i;
	}

	public List<FriendBean> getJ() {
		return J;
	}

	public void setJ(List<FriendBean> j) {
		J = j;
	}

	public List<FriendBean> getK() {
		return K;
	}

	public void setK(List<FriendBean> k) {
		K = k;
	}

	public List<FriendBean> getL() {
		return L;
	}

	public void setL(List<FriendBean> l) {
		L = l;
	}

	public List<FriendBean> getM() {
		return M;
	}

	public void setM(List<FriendBean> m) {
		M = m;
	}

	public List<FriendBean> getN() {
		return N;
	}

	public void setN(List<FriendBean> n) {
		N = n;
	}

	public List<FriendBean> getO() {
		return O;
	}

	public void setO(List<FriendBean> o) {
		O = o;
	}

	public List<FriendBean> getP() {
		return P;
	}

	public void setP(List<FriendBean> p) {
		P = p;
	}

	public List<FriendBean> getQ() {
		return Q;
	}

	public void setQ(List<FriendBean> q) {
		Q = q;
	}

	public List<FriendBean> getR() {
		return R;
	}

	public void setR(List<FriendBean> r) {
		R = r;
	}

	public List<FriendBean> getS() {
		return S;
	}

	public void setS(List<FriendBean> s) {
		S = s;
	}

	public List<FriendBean> getT() {
		return T;
	}

	public void setT(List<FriendBean> t) {
		T = t;
	}

	public List<FriendBean> getU() {
		return U;
	}

	public void setU(List<FriendBean> u) {
		U = u;
	}

	public List<FriendBean> getV() {
		return V;
	}

	public void setV(List<FriendBean> v) {
		V = v;
	}

	public List<FriendBean> getW() {
		return W;
	}

	public void setW(List<FriendBean> w) {
		W = w;
	}

	public List<FriendBean> getX() {
		return X;
	}

	public void setX(List<FriendBean> x) {
		X = x;
	}

	public List<FriendBean> getY() {
		return Y;
	}

	public void setY(List<FriendBean> y) {
		Y = y;
	}

	public List<FriendBean> getZ() {
		return Z;
	}

	public void setZ(List<FriendBean> z) {
		Z = z;
	}

	/**
	 * Returns the __ list, or null when set_ has not run.
	 */
	public List<FriendBean> get_() {
		return __;
	}

	/**
	 * Replaces the __ group with the given list reference.
	 */
	public void set_(List<FriendBean> list) {
		__ = list;
	}

	/**
	 * Echoes t back, including null.
	 */
	public String test(String t) {
		return t;
	}

}

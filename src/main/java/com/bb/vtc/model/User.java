/*
 * Collects the ten text values of a registration form, and each setter stores its argument in the
 * matching field. The fields have package access and the class declares no getters, so only code
 * in com.bb.vtc.model can read them.
 */
package com.bb.vtc.model;

/**
 * The registration form's values, as RegisterFragment fills them.
 */
public class User {

	/**
	 * Each field is null until its setter runs, and values are kept as given, unchecked.
	 */
	String userType;
	String companyName;
	String name;
	String function;
	String address;
	String city;
	String postCode;
	String mobile;
	String phone;
	String email;

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}

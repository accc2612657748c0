package com.galmetec.protocol.standard12;

/**
 * Replacement of the maker's Standard 1.2 login packet.
 */
public class Standard_Login extends Standard_Head {

	private int clientID;
	private String userName;
	private String passWord;

	public Standard_Login() {
	}

	public Standard_Login(long sequenceId) {
		super(sequenceId);
	}

	public void setClientID(int clientID) {
		this.clientID = clientID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	/**
	 * The DES key of this login: the password's first eight characters, padded with '0', so a
	 * gateway that knows the password derives the same key.
	 */
	public String getDesKey() {
		return (passWord + "00000000").substring(0, 8);
	}
}

/*
 * Holds the outcome of one interface call: a success flag, two message strings, and either a body
 * string or a parsed Datagram. There is no logic here; succeed stays false until setSucceed(true)
 * is called, and unset fields stay null.
 */
package com.albeza.box.bean;

import com.xml.parse.Datagram;

/**
 * 接口返回结果：json 的 header/body 或 xml 报文
 */
public class ParseResult {

	private boolean succeed;
	private String errMsg;
	private String error;
	private String body;
	private Datagram datagram;

	public boolean isSucceed() {
		return succeed;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Datagram getDatagram() {
		return datagram;
	}

	public void setDatagram(Datagram datagram) {
		this.datagram = datagram;
	}
}

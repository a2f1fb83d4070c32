/*
 * Message record that travels in Intents through Java serialization. messageid, content,
 * createtime and messagestatus can be read back, while title, type and statement can only be set.
 */
package com.veltania.sdk.bean;

import java.io.Serializable;

/**
 * 消息(可序列化,通过 Intent 传给消息详情)
 *
 */
public class PD_Msg implements Serializable {

	/**
	 * A fixed serialVersionUID means sender and receiver built from this class agree on the
	 * version without relying on a computed one.
	 */
	private static final long serialVersionUID = 1L;

	private String messageid;
	private String title;
	private String content;
	private String createtime;
	private int type;
	private int statement;
	private int messagestatus;// 1:未读

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStatement(int statement) {
		this.statement = statement;
	}

	public int getMessagestatus() {
		return messagestatus;
	}

	public void setMessagestatus(int messagestatus) {
		this.messagestatus = messagestatus;
	}
}

/*
 * JPA entity for the core_contactinfo table holding one set of contact details: a fixed-line
 * number, a fax number, a mobile number and an email address. Each value is free text in its own
 * column, with plain getters and setters and no validation or formatting.
 */
package de.selnenia.hibernate.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "core_contactinfo")
public class ContactInfo {
	/**
	 * The key comes from the core_contactinfo_sequence database sequence and has no setter, so it
	 * stays 0 until the entity is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "core_contactinfo_sequence")
	@SequenceGenerator(name = "core_contactinfo_sequence", sequenceName = "core_contactinfo_sequence")
	private int id;

	@Column(name="fixed_telefon")
	private String fixedTelefon;
	
	@Column(name="fax")
	private String fax;

	@Column(name="mobile_telefon")
	private String mobileTelefon;

	@Column(name="email")
	private String email;

	public String getFixedTelefon() {
		return fixedTelefon;
	}

	public void setFixedTelefon(String fixedTelefon) {
		this.fixedTelefon = fixedTelefon;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}
	
	public String getMobileTelefon() {
		return mobileTelefon;
	}

	public void setMobileTelefon(String mobileTelefon) {
		this.mobileTelefon = mobileTelefon;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public int getId() {
		return id;
	}
}

/*
 * Holds one customer's record as text fields plus a list of CustomerEncounterInfo entries, and
 * lets it travel between Android components as a Parcelable. Callers build it with the no-argument
 * constructor and the setters, or the platform rebuilds it through CREATOR, which calls the Parcel
 * constructor. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order, because a Parcel stores no field names and each readString takes the next value written.
 * No setter checks or converts its input, so every value, including age and the dates, stays the
 * text it was given and may be null.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CustomerDetail implements Parcelable {

	/**
	 * Every scalar field is a String and nothing in the class parses or validates it, so an age or
	 * a date arrives exactly as it was set, null included.
	 */
	private String age;
	private String birthday;
	private String createTime;
	private String diabetesDiagnosisDate;
	private String diabetesStatus;
	private String diseasesOther;
	/**
	 * Reached only through getDoctorId and setDoctorId; no accessor is named after the field
	 * itself.
	 */
	private String userId; //医生id
	/**
	 * Reached only through getDoctorName and setDoctorName, so a search for the field's own
	 * accessor name finds nothing.
	 */
	private String userName; //医生名称
	private String drink;
	private String educationLevels;
	private String electrTime;
	private String employmentSituation;
	private String encryptId;
	private String familyIsGlaucoma;
	private String familyIsHypertension;
	private String familyOther;
	private String hospitalId;
	private String hospitalName;
	private String householdRegister;
	/**
	 * The six hr fields form three id-and-name pairs for Prov, City and Area; nothing keeps each
	 * id in step with its name, so setting one leaves the other unchanged.
	 */
	private String hrAreaId;
	private String hrAreaName;
	private String hrCityId;
	private String hrCityName;
	private String hrProvId;
	private String hrProvName;
	private String hypertensionDiagnosisDate;
	private String hypertensionStatus;
	private String id;
	private String idCard;
	private String isDiabetes;
	private String isHypertension;
	private String lastUpdateTime;
	private String livePlace;
	/**
	 * The lp fields follow the same id-and-name pairing as the hr group, and are equally unchecked
	 * against each other.
	 */
	private String lpAreaId;
	private String lpAreaName;
	private String lpCityId;
	private String lpCityName;
	private String lpProvId;
	private String lpProvName;
	private String maritalStatus;
	private String medicalCardId;
	private String medicalCardType;
	private String name;
	private String nationId;
	private String nationName;
	private String occupation;
	private String oculoIsDr;
	private String oculoIsGlaucoma;
	private String oculoOther;
	private String patientId;
	private String sex;
	private String smoke;
	private String sport;
	private String teleno;
	/**
	 * Null until a setter or a parcel supplies a list; it holds whatever list reference it was
	 * given rather than a private copy.
	 */
	private ArrayList<CustomerEncounterInfo> encounterList;
	/**
	 * 是否是学生
	 */
	private String isStudent;
	/**
	 * 学校id
	 */
	private String schoolId;
	/**
	 * 学校名称
	 */
	private String schoolName;
	/**
	 * 班级
	 */
	private String classes;
	/**
	 * 年级
	 */
	private String grade;
	/**
	 * 学号
	 */
	private String studentNo;
	/**
	 * 入学年份
	 */
	private String enrollmentYear;

	/**
	 * Returns text, so callers must compare the string value rather than test a boolean.
	 */
	public String getIsStudent() {
		return isStudent;
	}

	/**
	 * Every field starts null, the encounter list included, until setters fill them.
	 */
	public CustomerDetail() {
		super();
	}

	public String getAge() {
		return age;
	}

	public String getClasses() {
		return classes;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDiabetesDiagnosisDate() {
		return diabetesDiagnosisDate;
	}

	public String getDiabetesStatus() {
		return diabetesStatus;
	}

	public String getDiseasesOther() {
		return diseasesOther;
	}

	/**
	 * Returns the userId field under the doctor-named accessor.
	 */
	public String getDoctorId() {
		return userId;
	}

	/**
	 * Returns the userName field under the doctor-named accessor.
	 */
	public String getDoctorName() {
		return userName;
	}

	public String getDrink() {
		return drink;
	}

	public String getEducationLevels() {
		return educationLevels;
	}

	public String getElectrTime() {
		return electrTime;
	}

	public String getEmploymentSituation() {
		return employmentSituation;
	}

	/**
	 * Returns the stored list itself, so adding or removing entries through it changes what
	 * writeToParcel later writes.
	 */
	public ArrayList<CustomerEncounterInfo> getEncounterList() {
		return encounterList;
	}

	public String getEncryptId() {
		return encryptId;
	}

	public String getEnrollmentYear() {
		return enrollmentYear;
	}

	public String getFamilyIsGlaucoma() {
		return familyIsGlaucoma;
	}

	public String getFamilyIsHypertension() {
		return familyIsHypertension;
	}

	public String getFamilyOther() {
		return familyOther;
	}

	public String getGrade() {
		return grade;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getHouseholdRegister() {
		return householdRegister;
	}

	public String getHrAreaId() {
		return hrAreaId;
	}

	public String getHrAreaName() {
		return hrAreaName;
	}

	public String getHrCityId() {
		return hrCityId;
	}

	public String getHrCityName() {
		return hrCityName;
	}

	public String getHrProvId() {
		return hrProvId;
	}

	public String getHrProvName() {
		return hrProvName;
	}

	public String getHypertensionDiagnosisDate() {
		return hypertensionDiagnosisDate;
	}

	public String getHypertensionStatus() {
		return hypertensionStatus;
	}

	public String getId() {
		return id;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getIsDiabetes() {
		return isDiabetes;
	}

	public String getIsHypertension() {
		return isHypertension;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getLivePlace() {
		return livePlace;
	}

	public String getLpAreaId() {
		return lpAreaId;
	}

	public String getLpAreaName() {
		return lpAreaName;
	}

	public String getLpCityId() {
		return lpCityId;
	}

	public String getLpCityName() {
		return lpCityName;
	}

	public String getLpProvId() {
		return lpProvId;
	}

	public String getLpProvName() {
		return lpProvName;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public String getMedicalCardId() {
		return medicalCardId;
	}

	public String getMedicalCardType() {
		return medicalCardType;
	}

	public String getName() {
		return name;
	}

	public String getNationId() {
		return nationId;
	}

	public String getNationName() {
		return nationName;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getOculoIsDr() {
		return oculoIsDr;
	}

	public String getOculoIsGlaucoma() {
		return oculoIsGlaucoma;
	}

	public String getOculoOther() {
		return oculoOther;
	}

	public String getPatientId() {
		return patientId;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getSex() {
		return sex;
	}

	public String getSmoke() {
		return smoke;
	}

	public String getSport() {
		return sport;
	}

	public String getStudentNo() {
		return studentNo;
	}

	public String getTeleno() {
		return teleno;
	}

	/**
	 * Like every setter here, stores the argument as given, with no trimming, format check or null
	 * check.
	 */
	public void setAge(String age) {
		this.age = age;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDiabetesDiagnosisDate(String diabetesDiagnosisDate) {
		this.diabetesDiagnosisDate = diabetesDiagnosisDate;
	}

	public void setDiabetesStatus(String diabetesStatus) {
		this.diabetesStatus = diabetesStatus;
	}

	public void setDiseasesOther(String diseasesOther) {
		this.diseasesOther = diseasesOther;
	}

	/**
	 * Assigns to userId; the parameter takes its name from the accessor, not from the field.
	 */
	public void setDoctorId(String doctorId) {
		this.userId = doctorId;
	}

	/**
	 * Assigns to userName, the field behind getDoctorName.
	 */
	public void setDoctorName(String doctorName) {
		this.userName = doctorName;
	}

	public void setDrink(String drink) {
		this.drink = drink;
	}

	public void setEducationLevels(String educationLevels) {
		this.educationLevels = educationLevels;
	}

	public void setElectrTime(String electrTime) {
		this.electrTime = electrTime;
	}

	public void setEmploymentSituation(String employmentSituation) {
		this.employmentSituation = employmentSituation;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list are seen
	 * by this object and by any later parcel write.
	 */
	public void setEncounterList(ArrayList<CustomerEncounterInfo> encounterList) {
		this.encounterList = encounterList;
	}

	public void setEncryptId(String encryptId) {
		this.encryptId = encryptId;
	}

	public void setEnrollmentYear(String enrollmentYear) {
		this.enrollmentYear = enrollmentYear;
	}

	public void setFamilyIsGlaucoma(String familyIsGlaucoma) {
		this.familyIsGlaucoma = familyIsGlaucoma;
	}

	public void setFamilyIsHypertension(String familyIsHypertension) {
		this.familyIsHypertension = familyIsHypertension;
	}

	public void setFamilyOther(String familyOther) {
		this.familyOther = familyOther;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public void setHouseholdRegister(String householdRegister) {
		this.householdRegister = householdRegister;
	}

	public void setHrAreaId(String hrAreaId) {
		this.hrAreaId = hrAreaId;
	}

	public void setHrAreaName(String hrAreaName) {
		this.hrAreaName = hrAreaName;
	}

	public void setHrCityId(String hrCityId) {
		this.hrCityId = hrCityId;
	}

	public void setHrCityName(String hrCityName) {
		this.hrCityName = hrCityName;
	}

	public void setHrProvId(String hrProvId) {
		this.hrProvId = hrProvId;
	}

	public void setHrProvName(String hrProvName) {
		this.hrProvName = hrProvName;
	}

	public void setHypertensionDiagnosisDate(String hypertensionDiagnosisDate) {
		this.hypertensionDiagnosisDate = hypertensionDiagnosisDate;
	}

	public void setHypertensionStatus(String hypertensionStatus) {
		this.hypertensionStatus = hypertensionStatus;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setIsDiabetes(String isDiabetes) {
		this.isDiabetes = isDiabetes;
	}

	public void setIsHypertension(String isHypertension) {
		this.isHypertension = isHypertension;
	}

	public void setIsStudent(String isStudent) {
		this.isStudent = isStudent;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setLivePlace(String livePlace) {
		this.livePlace = livePlace;
	}

	public void setLpAreaId(String lpAreaId) {
		this.lpAreaId = lpAreaId;
	}

	public void setLpAreaName(String lpAreaName) {
		this.lpAreaName = lpAreaName;
	}

	public void setLpCityId(String lpCityId) {
		this.lpCityId = lpCityId;
	}

	public void setLpCityName(String lpCityName) {
		this.lpCityName = lpCityName;
	}

	public void setLpProvId(String lpProvId) {
		this.lpProvId = lpProvId;
	}

	public void setLpProvName(String lpProvName) {
		this.lpProvName = lpProvName;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public void setMedicalCardId(String medicalCardId) {
		this.medicalCardId = medicalCardId;
	}

	public void setMedicalCardType(String medicalCardType) {
		this.medicalCardType = medicalCardType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNationId(String nationId) {
		this.nationId = nationId;
	}

	public void setNationName(String nationName) {
		this.nationName = nationName;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setOculoIsDr(String oculoIsDr) {
		this.oculoIsDr = oculoIsDr;
	}

	public void setOculoIsGlaucoma(String oculoIsGlaucoma) {
		this.oculoIsGlaucoma = oculoIsGlaucoma;
	}

	public void setOculoOther(String oculoOther) {
		this.oculoOther = oculoOther;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSmoke(String smoke) {
		this.smoke = smoke;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}

	public void setStudentNo(String studentNo) {
		this.studentNo = studentNo;
	}

	public void setTeleno(String teleno) {
		this.teleno = teleno;
	}

	/**
	 * Returns 0 because no field is a file descriptor; the list elements, CustomerEncounterInfo,
	 * also report 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes 61 strings, the scalar fields from age to teleno in declaration order and then
		// the seven student fields, and ends with the list; the Parcel constructor must read them
		// in exactly this sequence.
		dest.writeString(this.age);
		dest.writeString(this.birthday);
		dest.writeString(this.createTime);
		dest.writeString(this.diabetesDiagnosisDate);
		dest.writeString(this.diabetesStatus);
		dest.writeString(this.diseasesOther);
		// userId and userName are written here, between diseasesOther and drink; moving them on
		// one side only would shift every later read by one position.
		dest.writeString(this.userId);
		dest.writeString(this.userName);
		dest.writeString(this.drink);
		dest.writeString(this.educationLevels);
		dest.writeString(this.electrTime);
		dest.writeString(this.employmentSituation);
		dest.writeString(this.encryptId);
		dest.writeString(this.familyIsGlaucoma);
		dest.writeString(this.familyIsHypertension);
		dest.writeString(this.familyOther);
		dest.writeString(this.hospitalId);
		dest.writeString(this.hospitalName);
		dest.writeString(this.householdRegister);
		dest.writeString(this.hrAreaId);
		dest.writeString(this.hrAreaName);
		dest.writeString(this.hrCityId);
		dest.writeString(this.hrCityName);
		dest.writeString(this.hrProvId);
		dest.writeString(this.hrProvName);
		dest.writeString(this.hypertensionDiagnosisDate);
		dest.writeString(this.hypertensionStatus);
		dest.writeString(this.id);
		dest.writeString(this.idCard);
		dest.writeString(this.isDiabetes);
		dest.writeString(this.isHypertension);
		dest.writeString(this.lastUpdateTime);
		dest.writeString(this.livePlace);
		dest.writeString(this.lpAreaId);
		dest.writeString(this.lpAreaName);
		dest.writeString(this.lpCityId);
		dest.writeString(this.lpCityName);
		dest.writeString(this.lpProvId);
		dest.writeString(this.lpProvName);
		dest.writeString(this.maritalStatus);
		dest.writeString(this.medicalCardId);
		dest.writeString(this.medicalCardType);
		dest.writeString(this.name);
		dest.writeString(this.nationId);
		dest.writeString(this.nationName);
		dest.writeString(this.occupation);
		dest.writeString(this.oculoIsDr);
		dest.writeString(this.oculoIsGlaucoma);
		dest.writeString(this.oculoOther);
		dest.writeString(this.patientId);
		dest.writeString(this.sex);
		dest.writeString(this.smoke);
		dest.writeString(this.sport);
		dest.writeString(this.teleno);
		// The student group goes after teleno and before the list, matching the reads; a new field
		// has to be added at the same point on both sides.
		dest.writeString(this.isStudent);
		dest.writeString(this.schoolId);
		dest.writeString(this.schoolName);
		dest.writeString(this.classes);
		dest.writeString(this.grade);
		dest.writeString(this.studentNo);
		dest.writeString(this.enrollmentYear);
		// writeList writes the size, or -1 for a null list, then each element with its type, so
		// each CustomerEncounterInfo is stored with its class name followed by its own
		// writeToParcel output.
		dest.writeList(this.encounterList);
	}

	/**
	 * Rebuilds an instance by reading values back in the order writeToParcel wrote them;
	 * readString returns null where a null was written, so null fields survive the round trip.
	 */
	public CustomerDetail(Parcel in) {
		// For example, a record with age "30" and birthday null writes "30" and then a null
		// marker, and these first two reads give back "30" and null.
		this.age = in.readString();
		this.birthday = in.readString();
		this.createTime = in.readString();
		this.diabetesDiagnosisDate = in.readString();
		this.diabetesStatus = in.readString();
		this.diseasesOther = in.readString();
		// The seventh string written belongs to userId, so it is read seventh here.
		this.userId = in.readString();
		this.userName = in.readString();
		this.drink = in.readString();
		this.educationLevels = in.readString();
		this.electrTime = in.readString();
		this.employmentSituation = in.readString();
		this.encryptId = in.readString();
		this.familyIsGlaucoma = in.readString();
		this.familyIsHypertension = in.readString();
		this.familyOther = in.readString();
		this.hospitalId = in.readString();
		this.hospitalName = in.readString();
		this.householdRegister = in.readString();
		this.hrAreaId = in.readString();
		this.hrAreaName = in.readString();
		this.hrCityId = in.readString();
		this.hrCityName = in.readString();
		this.hrProvId = in.readString();
		this.hrProvName = in.readString();
		this.hypertensionDiagnosisDate = in.readString();
		this.hypertensionStatus = in.readString();
		this.id = in.readString();
		this.idCard = in.readString();
		this.isDiabetes = in.readString();
		this.isHypertension = in.readString();
		this.lastUpdateTime = in.readString();
		this.livePlace = in.readString();
		this.lpAreaId = in.readString();
		this.lpAreaName = in.readString();
		this.lpCityId = in.readString();
		this.lpCityName = in.readString();
		this.lpProvId = in.readString();
		this.lpProvName = in.readString();
		this.maritalStatus = in.readString();
		this.medicalCardId = in.readString();
		this.medicalCardType = in.readString();
		this.name = in.readString();
		this.nationId = in.readString();
		this.nationName = in.readString();
		this.occupation = in.readString();
		this.oculoIsDr = in.readString();
		this.oculoIsGlaucoma = in.readString();
		this.oculoOther = in.readString();
		this.patientId = in.readString();
		this.sex = in.readString();
		this.smoke = in.readString();
		this.sport = in.readString();
		this.teleno = in.readString();
		// Reads the student group in the order it was written, isStudent first and enrollmentYear
		// last.
		this.isStudent = in.readString();
		this.schoolId = in.readString();
		this.schoolName = in.readString();
		this.classes = in.readString();
		this.grade = in.readString();
		this.studentNo = in.readString();
		this.enrollmentYear = in.readString();
		// Uses CustomerEncounterInfo's class loader so each element's stored class name can be
		// resolved to that class's CREATOR; a list written as null comes back null, and an empty
		// list comes back empty.
		this.encounterList = in.readArrayList(CustomerEncounterInfo.class.getClassLoader());
	}

	/**
	 * Android looks up this public static field named CREATOR when unparceling; createFromParcel
	 * simply hands the Parcel to the Parcel constructor.
	 */
	public static final Creator<CustomerDetail> CREATOR = new Creator<CustomerDetail>() {
		@Override
		public CustomerDetail createFromParcel(Parcel source) {
			return new CustomerDetail(source);
		}

		@Override
		public CustomerDetail[] newArray(int size) {
			// Returns an array of nulls of the requested size, which the platform fills when it
			// reads an array of this type.
			return new CustomerDetail[size];
		}
	};
}

/*
 * Holds a person record as twenty-nine Strings and carries it across Android components as a
 * Parcelable. The fields are named for diabetes, hypertension, family and eye history, plus school
 * enrolment details. The only constructor is protected and takes a Parcel, so code outside this
 * package and its subclasses obtains instances through CREATOR. writeToParcel and that constructor
 * share one fixed string order that both must keep. Getters and setters are plain field access
 * with no parsing, so dates and flag-like values stay as text.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomerBase implements Parcelable {


    /**
     * Each readString takes the next string in the Parcel, so this sequence must mirror
     * writeToParcel field for field. If the diseasesOther read were removed, encryptId would get
     * the diseasesOther text, familyIsGlaucoma the encryptId text, and so on down to studentNo,
     * leaving the final string unread. A null written by writeString reads back as null.
     */
    protected CustomerBase(Parcel in) {
        age = in.readString();
        birthday = in.readString();
        diabetesDiagnosisDate = in.readString();
        diabetesStatus = in.readString();
        diseasesOther = in.readString();
        encryptId = in.readString();
        familyIsGlaucoma = in.readString();
        familyIsHypertension = in.readString();
        familyOther = in.readString();
        hypertensionDiagnosisDate = in.readString();
        hypertensionStatus = in.readString();
        id = in.readString();
        isDiabetes = in.readString();
        isHypertension = in.readString();
        name = in.readString();
        oculoIsDr = in.readString();
        oculoIsGlaucoma = in.readString();
        oculoOther = in.readString();
        sex = in.readString();
        teleno = in.readString();
        isStudent = in.readString();
        classes = in.readString();
        enrollmentYear = in.readString();
        grade = in.readString();
        idCard = in.readString();
        medicalCardId = in.readString();
        schoolId = in.readString();
        schoolName = in.readString();
        studentNo = in.readString();
    }

    /**
     * Declaring this ahead of the fields is allowed because it refers only to the constructor, not
     * to instance state. Android looks it up by the name CREATOR, so it must remain public static
     * final. Because the constructor is protected, createFromParcel is how code outside the
     * package and its subclasses gets an instance. newArray(n) returns n null slots.
     */
    public static final Creator<CustomerBase> CREATOR = new Creator<CustomerBase>() {
        @Override
        public CustomerBase createFromParcel(Parcel in) {
            return new CustomerBase(in);
        }

        @Override
        public CustomerBase[] newArray(int size) {
            return new CustomerBase[size];
        }
    };
    /**
     * No field has an initializer, so a freshly unparcelled object carries exactly what was
     * written, including nulls. Nothing is defaulted.
     */
    private String age;

    private String birthday;

    /**
     * Dates such as this one and hypertensionDiagnosisDate are kept as raw strings. No format is
     * enforced here, so any comparison or parsing falls to the code that reads them.
     */
    private String diabetesDiagnosisDate;

    private String diabetesStatus;

    private String diseasesOther;

    private String encryptId;

    /**
     * Fields named like flags (familyIs..., is..., oculoIs...) are Strings, not booleans. Null,
     * empty and any spelling are all possible values that readers must handle.
     */
    private String familyIsGlaucoma;

    private String familyIsHypertension;

    private String familyOther;

    private String hypertensionDiagnosisDate;

    private String hypertensionStatus;

    /**
     * id and encryptId are separate fields, each parcelled in its own slot, and neither is derived
     * from the other here.
     */
    private String id;

    private String isDiabetes;

    private String isHypertension;

    private String name;

    private String oculoIsDr;

    private String oculoIsGlaucoma;

    private String oculoOther;

    private String sex;

    private String teleno;

    /**
     * The fields from isStudent to studentNo are parcelled after teleno, at the tail of both
     * methods. New fields appended after studentNo in both places leave every earlier position
     * unchanged.
     */
    private String isStudent;

    private String classes;

    private String enrollmentYear;

    private String grade;

    private String idCard;

    private String medicalCardId;

    private String schoolId;

    private String schoolName;

    private String studentNo;

    /**
     * The accessors from here on return and assign fields directly, with no copying, trimming or
     * validation, so a setter given null stores null.
     */
    public String getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getClasses() {
        return classes;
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

    public String getIsStudent() {
        return isStudent;
    }

    public String getMedicalCardId() {
        return medicalCardId;
    }

    public String getName() {
        return name;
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

    public String getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSex() {
        return sex;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public String getTeleno() {
        return teleno;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setClasses(String classes) {
        this.classes = classes;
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

    public void setMedicalCardId(String medicalCardId) {
        this.medicalCardId = medicalCardId;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public void setTeleno(String teleno) {
        this.teleno = teleno;
    }

    /**
     * Zero signals that the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all twenty-nine fields in declaration order and ignores flags. Each null is written
     * as a null string and read back as null by the protected constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(age);
        dest.writeString(birthday);
        dest.writeString(diabetesDiagnosisDate);
        dest.writeString(diabetesStatus);
        dest.writeString(diseasesOther);
        dest.writeString(encryptId);
        dest.writeString(familyIsGlaucoma);
        dest.writeString(familyIsHypertension);
        dest.writeString(familyOther);
        dest.writeString(hypertensionDiagnosisDate);
        dest.writeString(hypertensionStatus);
        dest.writeString(id);
        dest.writeString(isDiabetes);
        dest.writeString(isHypertension);
        dest.writeString(name);
        dest.writeString(oculoIsDr);
        dest.writeString(oculoIsGlaucoma);
        dest.writeString(oculoOther);
        dest.writeString(sex);
        dest.writeString(teleno);
        dest.writeString(isStudent);
        dest.writeString(classes);
        dest.writeString(enrollmentYear);
        dest.writeString(grade);
        dest.writeString(idCard);
        dest.writeString(medicalCardId);
        dest.writeString(schoolId);
        dest.writeString(schoolName);
        dest.writeString(studentNo);
    }
}

/*
 * Holds one patient record, per its comments, as twenty String fields and passes it across Android
 * components as a Parcelable. A record is either filled through the no-argument constructor and
 * setters, or rebuilt from a Parcel via CREATOR, which calls the Parcel constructor. That
 * constructor must read the strings in the order writeToParcel wrote them. Values are stored as
 * given, with no parsing or validation, so isCheck and isStudent are text rather than booleans.
 */
package com.pelnotro.eyeScope.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 患者信息
 */
public class Customer implements Parcelable {

    /**
     * 年龄
     */
    private String age;

    /**
     * 生日
     */
    private String birthday;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 加密患者id
     */
    private String encryptId;

    /**
     * 最后就诊时间
     */
    private String lastVisitTime;

    /**
     * 名字
     */
    private String name;

    /**
     * 性别
     */
    private String sex;

    /**
     * 电话
     */
    private String teleno;

    /**
     * 是否检查过
     */
    private String isCheck = "false";

    /**
     * 是否是学生
     */
    private String isStudent;

    /**
     * 班级
     */
    private String classes;

    /**
     * Parcelled between classes and enrollmentYear, matching its place among the constructor's
     * reads.
     */
    private String doctorId;

    /**
     * 入学年份
     */
    private String enrollmentYear;

    /**
     * 年级
     */
    private String grade;

    /**
     * 身份证
     */
    private String idCard;

    /**
     * 医疗卡ID
     */
    private String medicalCardId;

    /**
     * 学校编号
     */
    private String schoolId;

    /**
     * 学校名字
     */
    private String schoolName;

    /**
     * 学号
     */
    private String studentNo;

    /**
     * 主键id
     */
    private String id;

    /**
     * A record made here has every field null except isCheck, which starts as the string "false".
     * The setters fill the rest in any order.
     */
    public Customer() {}

    public String getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getClasses() {
        return classes;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getEncryptId() {
        return encryptId;
    }

    public String getEnrollmentYear() {
        return enrollmentYear;
    }

    public String getGrade() {
        return grade;
    }

    public String getId() {
        return id;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public String getIsStudent() {
        return isStudent;
    }

    public String getLastVisitTime() {
        return lastVisitTime;
    }

    public String getMedicalCardId() {
        return medicalCardId;
    }

    public String getName() {
        return name;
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

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setEncryptId(String encryptId) {
        this.encryptId = encryptId;
    }

    public void setEnrollmentYear(String enrollmentYear) {
        this.enrollmentYear = enrollmentYear;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    /**
     * Any string is accepted, including null or text other than "false", since nothing in this
     * class compares it. Code that tests the flag must handle those values itself.
     */
    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public void setIsStudent(String isStudent) {
        this.isStudent = isStudent;
    }

    public void setLastVisitTime(String lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    public void setMedicalCardId(String medicalCardId) {
        this.medicalCardId = medicalCardId;
    }

    public void setName(String name) {
        this.name = name;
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
     * Android finds this field by the exact name CREATOR, so it must stay public, static and
     * final. createFromParcel delegates to the Parcel constructor, and newArray returns an array
     * of nulls of the given size.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    /**
     * Zero declares no file descriptors in the parcelled data, since only strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all twenty fields in declaration order and ignores flags. A null field is written as
     * a null string and comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(age);
        dest.writeString(birthday);
        dest.writeString(createTime);
        dest.writeString(encryptId);
        dest.writeString(lastVisitTime);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(teleno);
        dest.writeString(isCheck);
        dest.writeString(isStudent);
        dest.writeString(classes );
        dest.writeString(doctorId);
        dest.writeString(enrollmentYear);
        dest.writeString(grade);
        dest.writeString(idCard);
        dest.writeString(medicalCardId);
        dest.writeString(schoolId);
        dest.writeString(schoolName);
        dest.writeString(studentNo);
        dest.writeString(id);
    }

    /**
     * Reads the twenty strings back in the exact order writeToParcel wrote them. If the doctorId
     * read were dropped, enrollmentYear would receive the doctorId text and each later field would
     * be off by one, ending with id holding studentNo's value.
     */
    public Customer(Parcel in) {
        age = in.readString();
        birthday = in.readString();
        createTime = in.readString();
        encryptId = in.readString();
        lastVisitTime = in.readString();
        name = in.readString();
        sex = in.readString();
        teleno = in.readString();
        // The field initializer has already run, so the "false" default is replaced by the
        // parcelled value. A record written with a null isCheck comes back with null, not "false".
        isCheck = in.readString();
        isStudent = in.readString();
        classes = in.readString();
        doctorId = in.readString();
        enrollmentYear = in.readString();
        grade = in.readString();
        idCard = in.readString();
        medicalCardId = in.readString();
        schoolId = in.readString();
        schoolName = in.readString();
        studentNo = in.readString();
        id = in.readString();
    }
}

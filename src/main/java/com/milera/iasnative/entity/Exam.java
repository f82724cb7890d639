/*
 * Holds an exam's answer structure: exercises lists ExerciseAnswer entries, each owning ItemAnswer
 * entries, and choiceExamItemIDs keeps a separate id list. The nested classes are public-field
 * holders whose constructors only copy their arguments.
 */
package com.milera.iasnative.entity;

import java.util.ArrayList;
import java.util.List;

public class Exam {

    public List<ExerciseAnswer> exercises = new ArrayList();

    public List<Integer> choiceExamItemIDs = new ArrayList<>();

    public static class SubjectiveAnswer {
        public int subjectiveID;
        public int order;
        public int total;
        public String answer;
    }

    //小题
    public static class ItemAnswer {
        /**
         * Starts at four until a caller overrides it.
         */
        public int optionsnum = 4;
        public List<Integer> optionsIDs = new ArrayList<>();

        public int exerciseItemID;
        public List<Object> option = new ArrayList<>();
        public int type;
        public String num;
        public List<Object> answers = new ArrayList<>();

        public ItemAnswer() {
        }

        public ItemAnswer(int id, int type, String num) {
            this.exerciseItemID = id;
            this.type = type;
            this.num = num;
        }

        /**
         * Only this constructor sets numList and itemScore; with the others they stay null and
         * 0.0.
         */
        public ItemAnswer(int id, int type, String num, List<Integer> range, double itemScore) {
            this.exerciseItemID = id;
            this.type = type;
            this.num = num;
            this.numList = range;
            this.itemScore = itemScore;
        }

        public double itemScore;
        public List<Integer> numList;
    }



    //大题 ，有小题数组 ，itemCount 小题个数
    public static class ExerciseAnswer {
        public ExerciseAnswer() {
        }

        public ExerciseAnswer(int id, int type, String num, int itemCount) {
            this.exerciseID = id;
            this.type = type;
            this.num = num;
            this.itemCount = itemCount;
        }

        public int type;
        public String num;
        /**
         * Starts at 1 and is never synced with items.size() by this code.
         */
        public int itemCount = 1;
        public int exerciseID;
        public List<ItemAnswer> items = new ArrayList<>();
    }

}

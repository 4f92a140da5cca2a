package ch.obrovia.fbcoach.program;

import ch.obrovia.fbcoach.training.exercises.ExerciseViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One training program: a name and its exercises in the order they are done. Programs are kept
 * by ProgramStorageAdapter through Java serialization.
 */
public class ProgramEntryModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<ExerciseViewModel> programExercises = new ArrayList<ExerciseViewModel>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ExerciseViewModel> getProgramExercises() {
        return programExercises;
    }
}

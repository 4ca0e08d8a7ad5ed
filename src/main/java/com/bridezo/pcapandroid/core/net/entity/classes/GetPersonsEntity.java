package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

import java.util.List;

/**
 * This entity is used to fetch persons.
 */
public class GetPersonsEntity extends BaseWebEntity {

    /**
     * List of persons with no empty default, so it may be null.
     */
    public List<Person> spData;
}

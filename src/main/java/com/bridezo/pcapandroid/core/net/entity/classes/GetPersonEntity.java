package com.bridezo.pcapandroid.core.net.entity.classes;

import com.bridezo.pcapandroid.core.model.person.Person;
import com.bridezo.pcapandroid.core.net.entity.BaseWebEntity;

/**
 * This entity is used to fetch a person.
 */
public class GetPersonEntity extends BaseWebEntity {

    /**
     * One Person object, unlike GetPersonsEntity, whose spData is a list.
     */
    public Person spData;
}
